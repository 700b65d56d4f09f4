/* The stand-in server's coins and withdraw endpoints: coin info, tiers, withdraw and its records. */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

final class WithdrawRoutes {
    private WithdrawRoutes() {
    }

    static void register(StandInServer server, ServerState state) {
        WithdrawState withdraws = state.withdraws;

        server.userRoute("/api/user/coins", (request, user) ->
                ok(new JSONObject().put("coins", user.coins).put("rate", state.rate)));

        server.route("/api/cash-config", request -> {
            ServerState.User user = state.userByToken(request.token());
            JSONArray tiers = new JSONArray();
            for (WithdrawState.Tier tier : withdraws.tiers) {
                boolean canCash = user != null && withdraws.canTake(user, tier);
                tiers.put(new JSONObject().put("name", tier.name).put("is_once", tier.once ? 1 : 0)
                        .put("is_can_cash", canCash ? 1 : 0));
            }
            return ok(tiers);
        });

        server.route("/api/withdraw", request -> {
            ServerState.User user = state.userByToken(request.token());
            if (user == null || withdraws.banned.contains(user.id)) {
                return fail(8001, "账户不存在或已被封禁");
            }
            if (user.phone.isEmpty()) {
                return fail(8002, "请先绑定手机号");
            }
            if (user.wechatId.isEmpty()) {
                return fail(8003, "请先绑定微信");
            }
            String amount = String.valueOf(request.param("amount"));
            WithdrawState.Tier tier = withdraws.tier(amount);
            if (tier == null || !withdraws.canTake(user, tier)) {
                return fail(8004, "无法使用此提现档位");
            }
            List<WithdrawState.Record> records = withdraws.recordsOf(user);
            LocalDate today = LocalDate.now();
            for (WithdrawState.Record record : records) {
                LocalDate day = Instant.ofEpochSecond(record.createdAt).atZone(ZoneId.systemDefault()).toLocalDate();
                if (record.status != WithdrawState.FAILED && day.equals(today)) {
                    return fail(8005, "一天只能提现一次");
                }
            }
            int cost = new BigDecimal(tier.name).multiply(BigDecimal.valueOf(state.rate)).intValueExact();
            if (user.coins < cost) {
                return fail(8006, "金币不足");
            }
            long now = System.currentTimeMillis() / 1000;
            if (!withdraws.payoutOpen) {
                records.add(0, new WithdrawState.Record(tier.name, now, WithdrawState.FAILED));
                return fail(8007, "提现失败");
            }
            user.coins -= cost;
            if (new BigDecimal(tier.name).compareTo(withdraws.reviewFrom) >= 0) {
                records.add(0, new WithdrawState.Record(tier.name, now, WithdrawState.REVIEWING));
                return fail(8008, "提现申请已提交");
            }
            records.add(0, new WithdrawState.Record(tier.name, now, WithdrawState.PAID));
            return ok(new JSONObject().put("coins", user.coins));
        });

        server.userRoute("/api/withdraw-history", (request, user) -> {
            JSONArray rows = new JSONArray();
            for (WithdrawState.Record record : withdraws.recordsOf(user)) {
                rows.put(new JSONObject().put("created_at", record.createdAt).put("payment", record.amount)
                        .put("status", record.status));
            }
            return ok(rows);
        });
    }
}
