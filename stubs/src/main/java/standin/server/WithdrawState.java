/*
 * The stand-in server's withdraw state: the tiers it offers, each user's withdraw records, the accounts
 * it has banned and whether its WeChat pay-out channel is open.
 */
package standin.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WithdrawState {

    /** A tier: its amount in yuan, and whether each user may take it only once (newcomers). */
    public static final class Tier {
        public final String name;
        public final boolean once;

        Tier(String name, boolean once) {
            this.name = name;
            this.once = once;
        }
    }

    /** Status of a record: paid, failed, waiting for review. */
    public static final int PAID = 0;
    public static final int FAILED = 1;
    public static final int REVIEWING = 2;

    public static final class Record {
        public final String amount;
        /** Unix seconds. */
        public final long createdAt;
        public final int status;

        public Record(String amount, long createdAt, int status) {
            this.amount = amount;
            this.createdAt = createdAt;
            this.status = status;
        }
    }

    public final List<Tier> tiers = new ArrayList<>();
    public final Map<Integer, List<Record>> records = new HashMap<>();
    public final Set<Integer> banned = new HashSet<>();
    /** While false, the pay-out to WeChat fails. */
    public boolean payoutOpen = true;
    /** Withdrawals of this many yuan or more wait for review. */
    public BigDecimal reviewFrom = new BigDecimal("20");

    WithdrawState() {
        tiers.add(new Tier("0.3", true));
        tiers.add(new Tier("1", true));
        tiers.add(new Tier("5", false));
        tiers.add(new Tier("20", false));
        tiers.add(new Tier("50", false));
        tiers.add(new Tier("100", false));
    }

    public synchronized List<Record> recordsOf(ServerState.User user) {
        return records.computeIfAbsent(user.id, id -> new ArrayList<>());
    }

    /** A newcomer tier is used up by a withdrawal of it that did not fail. */
    public synchronized boolean canTake(ServerState.User user, Tier tier) {
        if (!tier.once) {
            return true;
        }
        for (Record record : recordsOf(user)) {
            if (record.status != FAILED && new BigDecimal(record.amount).compareTo(new BigDecimal(tier.name)) == 0) {
                return false;
            }
        }
        return true;
    }

    public synchronized Tier tier(String amount) {
        for (Tier tier : tiers) {
            try {
                if (new BigDecimal(tier.name).compareTo(new BigDecimal(amount)) == 0) {
                    return tier;
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
