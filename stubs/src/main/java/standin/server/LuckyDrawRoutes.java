/* The stand-in server's cash lucky draw: the open switch, the current round, sign-up, tickets and past results. */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class LuckyDrawRoutes {

    /** The draw: one round at a time; when its lottery time has passed it is drawn and the next opens. */
    public static final class Draw {
        public boolean open = true;
        public int round = 1;
        /** The prize of a round, in coins, shared by its winners. */
        public int coin = 10000;
        /** How many winners a round has. */
        public int number = 1;
        public long lotteryTime = nextEvening(System.currentTimeMillis());
        /** The tickets a round offers to each user who joined. */
        public int cardsPerRound = 3;
        /** Users who joined the current round, by id, with the tickets each has claimed. */
        public final Map<Integer, Set<Integer>> joined = new LinkedHashMap<>();
        /** The drawn rounds, oldest first. */
        public final List<JSONObject> results = new ArrayList<>();
        private final Random random = new Random();

        /** Draws the current round if its time has come: winners picked with one chance per ticket plus one. */
        void drawIfDue(ServerState state) throws Exception {
            while (System.currentTimeMillis() >= lotteryTime) {
                List<Integer> pool = new ArrayList<>();
                for (Map.Entry<Integer, Set<Integer>> entry : joined.entrySet()) {
                    for (int i = 0; i <= entry.getValue().size(); i++) {
                        pool.add(entry.getKey());
                    }
                }
                JSONArray winners = new JSONArray();
                List<Integer> picked = new ArrayList<>();
                while (picked.size() < number && !pool.isEmpty()) {
                    Integer id = pool.get(random.nextInt(pool.size()));
                    picked.add(id);
                    pool.removeIf(id::equals);
                }
                for (Integer id : picked) {
                    ServerState.User user = state.users.get(id - 1);
                    user.coins += coin / picked.size();
                    winners.put(new JSONObject().put("uid", id).put("name", user.nickname).put("coin", coin / picked.size()));
                }
                results.add(new JSONObject().put("id", round).put("coin", coin)
                        .put("lottery_time", format(lotteryTime)).put("winners", winners));
                joined.clear();
                round++;
                lotteryTime = nextEvening(lotteryTime);
            }
        }
    }

    private LuckyDrawRoutes() {
    }

    /** 20:00 of the day after the given time's day, or of the same day when that is still ahead. */
    static long nextEvening(long after) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(after);
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= after) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(time);
    }

    static void register(StandInServer server, ServerState state) {
        Draw draw = state.luckyDraw;

        server.route("/api/lucky-draw/is-lucky-draw-open", request ->
                ok(new JSONObject().put("onoff", draw.open ? 1 : 0)));

        server.userRoute("/api/lucky-draw/lucky-draw-detail", (request, user) -> {
            draw.drawIfDue(state);
            return ok(detail(state, draw, user));
        });

        server.route("/api/lucky-draw/lucky-draw-detail-anonymous", request -> {
            draw.drawIfDue(state);
            return ok(detail(state, draw, null));
        });

        server.userRoute("/api/lucky-draw/sign-up", (request, user) -> {
            draw.drawIfDue(state);
            if (request.intParam("lucky_draw_id", 0) != draw.round) {
                return fail(2, "本期活动已结束");
            }
            draw.joined.putIfAbsent(user.id, new HashSet<>());
            return ok(new JSONObject().put("is_signup", 1).put("number", draw.joined.size()));
        });

        server.userRoute("/api/lucky-draw/request-lucky-draw-card", (request, user) -> {
            draw.drawIfDue(state);
            Set<Integer> cards = draw.joined.get(user.id);
            int cardId = request.intParam("card_id", 0);
            if (request.intParam("lucky_draw_id", 0) != draw.round || cards == null) {
                return fail(3, "报名后才能领取奖券");
            }
            if (cardId < 1 || cardId > draw.cardsPerRound || !cards.add(cardId)) {
                return fail(4, "奖券已领取");
            }
            return ok(new JSONObject().put("card_id", cardId).put("cards_number", cards.size()));
        });

        server.userRoute("/api/lucky-draw/past-result", (request, user) -> {
            draw.drawIfDue(state);
            return ok(draw.results.isEmpty() ? new JSONObject() : draw.results.get(draw.results.size() - 1));
        });
    }

    private static JSONObject detail(ServerState state, Draw draw, ServerState.User user) throws Exception {
        Set<Integer> myCards = user == null ? null : draw.joined.get(user.id);
        JSONArray cards = new JSONArray();
        String day = new SimpleDateFormat("MM-dd", Locale.CHINA).format(draw.lotteryTime);
        for (int id = 1; id <= draw.cardsPerRound; id++) {
            cards.put(new JSONObject().put("id", id).put("time", day + " 奖券" + id)
                    .put("status", myCards == null ? 0 : 1)
                    .put("is_get", myCards != null && myCards.contains(id) ? 1 : 0));
        }
        JSONArray users = new JSONArray();
        for (Integer id : draw.joined.keySet()) {
            ServerState.User joined = state.users.get(id - 1);
            users.put(new JSONObject().put("uid", joined.id).put("name", joined.nickname).put("avatar", joined.avatar));
        }
        JSONObject detail = new JSONObject().put("id", draw.round).put("coin", draw.coin).put("number", draw.number)
                .put("lottery_time", format(draw.lotteryTime)).put("is_signup", myCards == null ? 0 : 1)
                .put("cards", cards)
                .put("draw_info", new JSONObject().put("number", draw.joined.size()).put("users", users));
        if (user != null) {
            detail.put("my_info", new JSONObject().put("uid", user.id).put("name", user.nickname)
                    .put("avatar", user.avatar).put("cards_number", myCards == null ? 0 : myCards.size()));
        }
        return detail;
    }
}
