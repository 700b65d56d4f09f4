/*
 * The stand-in server's tiger machine: free chances each hour, chances for a video, draws with their
 * prize and reels, the day's four draw-count boxes, doubling the last prize, and the winner list.
 */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class TigerRoutes {

    /** The machine's rules and each user's day with it. */
    public static final class Machine {
        /** Free chances given in each hour from freeFrom to freeTo (hours of the day, end excluded). */
        public int hourlyChances = 3;
        public int freeFrom = 6;
        public int freeTo = 23;
        /** Videos a user may watch a day for chances, and the chances each gives. */
        public int videosPerDay = 5;
        public int videoChances = 2;
        /** The grand prize (three of a kind), then the first, second and third prizes, in coins. */
        public final int[] prizeCoins = {1000, 200, 50, 20};
        /** Out of 100: how often each prize level comes up. */
        public final int[] prizeWeights = {2, 10, 30, 58};
        /** The day's draw counts that open each box, and the box's coins. */
        public final int[] boxDraws = {5, 10, 15, 20};
        public final int[] boxCoins = {50, 100, 150, 200};
        public final Map<Integer, Player> players = new HashMap<>();
        /** The latest draws of everyone, newest last. */
        public final List<JSONObject> winners = new ArrayList<>();
        public Random random = new Random();

        public Player player(ServerState.User user) {
            return players.computeIfAbsent(user.id, id -> new Player());
        }
    }

    /** One user's day at the machine. */
    public static final class Player {
        public String day = "";
        /** The hour ("yyyy-MM-dd HH") whose free chances were given. */
        public String hour = "";
        public int chances;
        public int draws;
        public int videos;
        public final Set<Integer> openedBoxes = new HashSet<>();
        /** The last draw's coins, and whether they have been doubled. */
        public int lastCoin;
        public boolean lastDoubled = true;
    }

    private TigerRoutes() {
    }

    /** Starts a new day and a new hour for the player; returns the free chances given now. */
    static int refresh(Machine machine, Player player) {
        Calendar now = Calendar.getInstance();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now.getTime());
        String hour = new SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA).format(now.getTime());
        if (!day.equals(player.day)) {
            player.day = day;
            player.draws = 0;
            player.videos = 0;
            player.openedBoxes.clear();
        }
        int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        if (hour.equals(player.hour) || hourOfDay < machine.freeFrom || hourOfDay >= machine.freeTo) {
            return 0;
        }
        // Chances do not carry over into the next hour.
        player.hour = hour;
        player.chances = machine.hourlyChances;
        return machine.hourlyChances;
    }

    private static JSONObject info(Machine machine, Player player, int given) throws Exception {
        JSONArray boxes = new JSONArray();
        int diff = 0;
        for (int i = 0; i < machine.boxDraws.length; i++) {
            int status = player.openedBoxes.contains(i + 1) ? 2 : player.draws >= machine.boxDraws[i] ? 1 : 3;
            if (diff == 0 && status == 3) {
                diff = machine.boxDraws[i] - player.draws;
            }
            boxes.put(new JSONObject().put("id", i + 1).put("number", machine.boxDraws[i])
                    .put("coin", machine.boxCoins[i]).put("status", status));
        }
        JSONArray users = new JSONArray();
        for (JSONObject winner : machine.winners) {
            users.put(winner);
        }
        return new JSONObject().put("give_number", given).put("total_number", player.chances)
                .put("first_prize_coin", machine.prizeCoins[0])
                .put("is_watch_video", player.videos < machine.videosPerDay ? 1 : 0)
                .put("diff_number", diff).put("video_chance_rate", machine.videoChances)
                .put("box_list", boxes).put("user_list", users);
    }

    static void register(StandInServer server, ServerState state) {
        Machine machine = state.tiger;

        server.route("/api/tiger/get-tiger-info", request -> {
            ServerState.User user = state.userByToken(request.token());
            if (user == null) {
                // Signed out: the rules and the winner list, with no chances.
                return ok(info(machine, new Player(), 0));
            }
            Player player = machine.player(user);
            return ok(info(machine, player, refresh(machine, player)));
        });

        server.userRoute("/api/tiger/draw", (request, user) -> {
            Player player = machine.player(user);
            refresh(machine, player);
            if (player.chances <= 0) {
                return fail(2, "抽奖机会已用完");
            }
            int roll = machine.random.nextInt(100);
            int level = 0;
            while (level < 3 && roll >= machine.prizeWeights[level]) {
                roll -= machine.prizeWeights[level++];
            }
            // The reels: three of a kind, a pair on the left, a pair on the right, or all different.
            List<Integer> faces = new ArrayList<>(Arrays.asList(0, 1, 2, 3));
            Collections.shuffle(faces, machine.random);
            int a = faces.get(0);
            int b = faces.get(1);
            int c = faces.get(2);
            int[] reels = level == 0 ? new int[] {a, a, a} : level == 1 ? new int[] {a, a, b}
                    : level == 2 ? new int[] {a, b, b} : new int[] {a, b, c};
            int coin = machine.prizeCoins[level];
            player.chances--;
            player.draws++;
            player.lastCoin = coin;
            player.lastDoubled = false;
            user.coins += coin;
            machine.winners.add(new JSONObject().put("name", user.nickname).put("coin", coin)
                    .put("draw_time", new SimpleDateFormat("HH:mm", Locale.CHINA).format(System.currentTimeMillis())));
            if (machine.winners.size() > 20) {
                machine.winners.remove(0);
            }
            return ok(new JSONObject().put("level", level).put("coin", coin)
                    .put("reels", new JSONArray().put(reels[0]).put(reels[1]).put(reels[2]))
                    .put("double_coins_enable", 1).put("coins", user.coins).put("total_number", player.chances));
        });

        server.userRoute("/api/tiger/video-chances", (request, user) -> {
            Player player = machine.player(user);
            refresh(machine, player);
            if (player.videos >= machine.videosPerDay) {
                return fail(3, "今日视频次数已用完");
            }
            player.videos++;
            player.chances += machine.videoChances;
            return ok(new JSONObject().put("give_number", machine.videoChances).put("total_number", player.chances));
        });

        server.userRoute("/api/tiger/get-box-reward", (request, user) -> {
            Player player = machine.player(user);
            refresh(machine, player);
            int box = request.intParam("box_id", 0);
            if (box < 1 || box > machine.boxDraws.length || player.draws < machine.boxDraws[box - 1]) {
                return fail(4, "宝箱还未解锁");
            }
            if (!player.openedBoxes.add(box)) {
                return fail(5, "宝箱已经开过啦~");
            }
            user.coins += machine.boxCoins[box - 1];
            return ok(new JSONObject().put("coins", user.coins).put("incr_coins", machine.boxCoins[box - 1]));
        });

        StandInServer.Route doubleCoins = request -> {
            ServerState.User user = state.userByToken(request.token());
            String userId = request.param("user_id");
            if (user == null || (userId != null && !userId.isEmpty() && !userId.equals(String.valueOf(user.id)))) {
                return fail(LoginRoutes.SHOULD_LOGOUT, "请重新登录");
            }
            Player player = machine.player(user);
            if (player.lastDoubled) {
                return fail(6, "奖励已翻倍");
            }
            player.lastDoubled = true;
            user.coins += player.lastCoin;
            return ok(new JSONObject().put("coins", user.coins).put("incr_coins", player.lastCoin));
        };
        server.route("/api/tiger/double-coins", doubleCoins);
        server.route("/api/tiger/double-coins-for-user", doubleCoins);
    }
}
