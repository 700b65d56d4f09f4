/*
 * The stand-in server's step races (达标赛): type 1 is 3000 steps (free), type 2 is 10000 steps (a sign-up
 * fee of its pool share). A sign-up is for tomorrow's race; the app syncs today's steps when the user
 * enters the races; the day after a race is for settling, and then the pool is split among those who
 * reached the target and paid out.
 */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RaceRoutes {
    static final int[] TARGET = {0, 3000, 10000};
    /** The coins each entrant adds to the pool. */
    public static final int[] CONTRIBUTION = {0, 3000, 10000};
    static final int[] FEE = {0, 0, 10000};
    static final int PAGE_SIZE = 20;

    /** One user's entry in one race. */
    public static final class Entry {
        public final ServerState.User user;
        public final int type;
        public final LocalDate raceDay;
        boolean paid;
        boolean resultShown;

        Entry(ServerState.User user, int type, LocalDate raceDay) {
            this.user = user;
            this.type = type;
            this.raceDay = raceDay;
        }
    }

    /** The races' memory: every entry, and the steps each user synced for each day. */
    public static final class State {
        public final List<Entry> entries = new ArrayList<>();
        private final Map<String, Integer> steps = new HashMap<>();

        public synchronized Entry signUp(ServerState.User user, int type, LocalDate raceDay) {
            Entry entry = new Entry(user, type, raceDay);
            entries.add(entry);
            return entry;
        }

        public synchronized void syncSteps(ServerState.User user, LocalDate day, int count) {
            steps.merge(user.id + "/" + day, count, Math::max);
        }

        public int steps(ServerState.User user, LocalDate day) {
            return steps.getOrDefault(user.id + "/" + day, 0);
        }

        List<Entry> race(int type, LocalDate day) {
            List<Entry> race = new ArrayList<>();
            for (Entry entry : entries) {
                if (entry.type == type && entry.raceDay.equals(day)) race.add(entry);
            }
            return race;
        }

        Entry entry(ServerState.User user, int type, LocalDate day) {
            for (Entry entry : race(type, day)) {
                if (entry.user == user) return entry;
            }
            return null;
        }

        boolean reached(Entry entry) {
            return steps(entry.user, entry.raceDay) >= TARGET[entry.type];
        }

        int reachCount(int type, LocalDate day) {
            int count = 0;
            for (Entry entry : race(type, day)) {
                if (reached(entry)) count++;
            }
            return count;
        }

        int pool(int type, LocalDate day) {
            return race(type, day).size() * CONTRIBUTION[type];
        }

        /** 1 not started, 2 running (today), 3 settling (yesterday), 4 reached, 5 not reached. */
        int status(Entry entry) {
            LocalDate today = LocalDate.now();
            if (entry.raceDay.isAfter(today)) return 1;
            if (entry.raceDay.equals(today)) return 2;
            if (entry.raceDay.equals(today.minusDays(1))) return 3;
            return reached(entry) ? 4 : 5;
        }

        /** The entry's share of its pool, once its race is over. */
        int coin(Entry entry) {
            if (status(entry) < 3 || !reached(entry)) return 0;
            return pool(entry.type, entry.raceDay) / reachCount(entry.type, entry.raceDay);
        }

        /** Pays the user's settled shares that are not paid yet. */
        void settle(ServerState.User user) {
            for (Entry entry : entries) {
                if (entry.user == user && !entry.paid && status(entry) >= 4) {
                    entry.paid = true;
                    user.coins += coin(entry);
                }
            }
        }
    }

    private RaceRoutes() {
    }

    static int period(LocalDate day) {
        return day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth();
    }

    /** The race's period number, its start and end (epoch seconds) and when it pays out. */
    static JSONObject times(JSONObject json, LocalDate raceDay) throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate payDay = raceDay.plusDays(1);
        return json.put("day", period(raceDay)).put("start_time", raceDay.atStartOfDay(zone).toEpochSecond())
                .put("end_time", payDay.atStartOfDay(zone).toEpochSecond() - 1)
                .put("lottery_time", String.format("%02d月%02d日24:00前", payDay.getMonthValue(), payDay.getDayOfMonth()));
    }

    static void register(StandInServer server, ServerState serverState) {
        State state = serverState.race;

        server.route("/api/race/check-sign", request -> {
            ServerState.User user = serverState.userByToken(request.token());
            if (user == null) {
                return fail(LoginRoutes.SHOULD_LOGOUT, "请先登录");
            }
            LocalDate today = LocalDate.now();
            if (request.param("steps") != null) {
                state.syncSteps(user, today, request.intParam("steps", 0));
            }
            state.settle(user);
            JSONArray races = new JSONArray();
            for (int type = 1; type <= 2; type++) {
                LocalDate next = today.plusDays(1);
                races.put(times(new JSONObject(), next).put("type", type).put("target", TARGET[type])
                        .put("fee", FEE[type]).put("contribution", CONTRIBUTION[type])
                        .put("people_count", state.race(type, next).size()).put("pool", state.pool(type, next))
                        .put("signed", state.entry(user, type, next) == null ? 0 : 1));
            }
            JSONObject data = new JSONObject().put("races", races).put("steps", state.steps(user, today))
                    .put("coins", user.coins);
            for (Entry entry : state.entries) {
                if (entry.user == user && entry.paid && !entry.resultShown) {
                    entry.resultShown = true;
                    data.put("result", new JSONObject().put("period_id", period(entry.raceDay))
                            .put("goal_type", entry.type).put("day", period(entry.raceDay))
                            .put("reached", state.reached(entry) ? 1 : 0).put("reward", state.coin(entry))
                            .put("reach_count", state.reachCount(entry.type, entry.raceDay))
                            .put("total_pool", state.pool(entry.type, entry.raceDay))
                            .put("sign_up_next_status", state.entry(user, entry.type, today.plusDays(1)) == null ? 0 : 1));
                    break;
                }
            }
            return ok(data);
        });

        server.route("/api/race/do-sign", request -> {
            ServerState.User user = serverState.userByToken(request.token());
            if (user == null) {
                return fail(LoginRoutes.SHOULD_LOGOUT, "请先登录");
            }
            int type = request.intParam("type", 0);
            if (type != 1 && type != 2) {
                return fail(1, "没有这项比赛");
            }
            LocalDate next = LocalDate.now().plusDays(1);
            if (state.entry(user, type, next) != null) {
                return fail(3, "您已报名本期比赛");
            }
            if (user.coins < FEE[type]) {
                return fail(2, "金币不足，报名需要" + FEE[type] + "金币");
            }
            user.coins -= FEE[type];
            state.signUp(user, type, next);
            return ok(times(new JSONObject(), next).put("type", type).put("coins", user.coins));
        });

        server.route("/api/race/champion-records", request -> {
            ServerState.User user = serverState.userByToken(request.token());
            if (user == null) {
                return fail(LoginRoutes.SHOULD_LOGOUT, "请先登录");
            }
            state.settle(user);
            int type = request.intParam("type", 1);
            List<Entry> mine = new ArrayList<>();
            int totalCoin = 0;
            int reachCount = 0;
            for (Entry entry : state.entries) {
                if (entry.user == user && entry.type == type) {
                    mine.add(entry);
                    if (state.status(entry) == 4) {
                        totalCoin += state.coin(entry);
                        reachCount++;
                    }
                }
            }
            mine.sort((a, b) -> b.raceDay.compareTo(a.raceDay));
            JSONArray list = new JSONArray();
            int from = (Math.max(request.intParam("page", 1), 1) - 1) * PAGE_SIZE;
            for (int i = from; i < Math.min(from + PAGE_SIZE, mine.size()); i++) {
                Entry entry = mine.get(i);
                list.put(new JSONObject().put("day", period(entry.raceDay)).put("count", state.pool(type, entry.raceDay))
                        .put("people_count", state.race(type, entry.raceDay).size()).put("status", state.status(entry))
                        .put("coin", state.coin(entry)));
            }
            return ok(new JSONObject().put("total_coin", totalCoin).put("signup_count", mine.size())
                    .put("reach_count", reachCount).put("list", list));
        });
    }
}
