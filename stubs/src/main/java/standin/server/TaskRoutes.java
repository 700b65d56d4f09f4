/*
 * The stand-in server's coin endpoints of the home, earn-coin and main screens: the task list and task
 * claims, the seven-day check-in, the random coin bubbles, step coins, breakthrough levels and red
 * packets, the daily visit, the new user's steps and the invite text.
 */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;

final class TaskRoutes {
    private TaskRoutes() {
    }

    static void register(StandInServer server, ServerState state) {
        TaskState tasks = state.tasks;

        server.route("/api/task/list", request -> {
            ServerState.User user = state.userByToken(request.token());
            JSONArray list = new JSONArray();
            int order = 0;
            for (TaskState.Task task : tasks.listed()) {
                order++;
                if (task.id == TaskState.NEW_USER_RED_PACKET && user != null
                        && tasks.of(user).doneForGood.contains(task.id)) {
                    continue;
                }
                list.put(new JSONObject().put("id", task.id).put("big_title", task.title)
                        .put("small_title", task.desc).put("icon_url", "").put("coins", task.coins)
                        .put("status", status(state, user, task)).put("task_type", task.type)
                        .put("is_double", task.isDouble).put("order_index", order).put("button_text", ""));
            }
            return ok(list);
        });

        server.userRoute("/api/task/fetch-coin", (request, user) -> {
            int taskId = request.intParam("task_id", 0);
            boolean doubling = request.intParam("is_double", 0) == 1;
            if (taskId == TaskState.RANDOM_COIN) {
                return randomCoin(state, user, request.intParam("position", -1), doubling);
            }
            if (taskId == TaskState.STEP_COINS) {
                return stepCoins(state, user, request.intParam("steps", 0), doubling);
            }
            TaskState.Task task = tasks.tasks.get(taskId);
            return task == null ? fail(1, "没有这个任务") : claim(state, user, task, doubling);
        });

        server.userRoute("/api/enable-steps-exchange-coins", (request, user) -> {
            boolean limit = tasks.of(user).today().stepCoins >= TaskState.STEP_COINS_LIMIT;
            boolean enable = !limit && request.intParam("steps", 0) >= 10;
            return ok(new JSONObject().put("is_enable_exchange", enable ? 1 : 0).put("isLimit", limit ? 1 : 0));
        });

        server.userRoute("/api/task/get-active-coin-list", (request, user) -> {
            TaskState.Day today = tasks.of(user).today();
            JSONArray bubbles = new JSONArray();
            for (int position = 0; position < 4; position++) {
                bubbles.put(new JSONObject().put("task_id", TaskState.RANDOM_COIN).put("task_type", 3)
                        .put("coins", tasks.bubbleCoins(user, today.date, position)).put("position", position)
                        .put("status", today.bubbles.containsKey(position) ? 1 : 0).put("is_double", 1));
            }
            return ok(bubbles);
        });

        server.userRoute("/api/task/get-sign-task-list", (request, user) -> {
            TaskState.Progress progress = tasks.of(user);
            LocalDate today = LocalDate.now();
            int cycleDay = cycleDay(progress);
            JSONArray days = new JSONArray();
            for (int day = 0; day < TaskState.SIGN_COINS.length; day++) {
                boolean signed = day < cycleDay || day == cycleDay && progress.signed.contains(today);
                boolean doubled = day == cycleDay && progress.today().signDoubled;
                days.put(new JSONObject().put("task_id", 13).put("task_type", 5).put("sign_day", day)
                        .put("isSign", signed ? 1 : 0).put("coins", TaskState.SIGN_COINS[day])
                        .put("is_double", doubled ? 0 : 1));

            }
            return ok(new JSONObject().put("sign_info", days).put("current_day", cycleDay + 1)
                    .put("sign_days", TaskState.daysInARow(progress.signed, today)));
        });

        server.userRoute("/api/sign/create", (request, user) -> {
            TaskState.Progress progress = tasks.of(user);
            LocalDate today = LocalDate.now();
            int cycleDay = cycleDay(progress);
            if (progress.signed.contains(today)) {
                return fail(1, "今日已签到");
            }
            if (request.intParam("sign_day", -1) != cycleDay) {
                return fail(2, "签到日期不符");
            }
            progress.signed.add(today);
            user.coins += TaskState.SIGN_COINS[cycleDay];
            return ok(new JSONObject().put("coins", user.coins).put("incr_coins", TaskState.SIGN_COINS[cycleDay])
                    .put("sign_days", TaskState.daysInARow(progress.signed, today)).put("is_double", 1));
        });

        server.userRoute("/api/sign/double", (request, user) -> {
            TaskState.Progress progress = tasks.of(user);
            TaskState.Day today = progress.today();
            if (!progress.signed.contains(today.date) || today.signDoubled) {
                return fail(1, "无法翻倍");
            }
            today.signDoubled = true;
            int coins = TaskState.SIGN_COINS[cycleDay(progress)];
            user.coins += coins;
            return ok(new JSONObject().put("coins", user.coins).put("incr_coins", coins).put("is_double", 2));
        });

        // Coins won on the home page: 0 the next breakthrough level's reward, 1 a red packet (10000 to 30000).
        server.userRoute("/api/add-coins", (request, user) -> {
            TaskState.Day today = tasks.of(user).today();
            int coins = request.intParam("coins", 0);
            int type = request.intParam("type", -1);
            if (type == 0) {
                if (today.breakthroughs >= TaskState.BREAKTHROUGH_COINS.length
                        || coins != TaskState.BREAKTHROUGH_COINS[today.breakthroughs]) {
                    return fail(1, "关卡奖励不符");
                }
                today.breakthroughs++;
            } else if (type == 1) {
                if (coins < 10000 || coins > 30000 || today.redPackets >= TaskState.RED_PACKETS_A_DAY) {
                    return fail(1, "红包已领完");
                }
                today.redPackets++;
            } else {
                return fail(1, "未知的奖励");
            }
            user.coins += coins;
            return ok(new JSONObject().put("coins", user.coins).put("incr_coins", coins));
        });

        server.userRoute("/api/sign", (request, user) -> {
            TreeSet<LocalDate> visits = tasks.of(user).visits;
            visits.add(LocalDate.now());
            return ok(new JSONObject().put("sign_days", TaskState.daysInARow(visits, LocalDate.now()))
                    .put("coins", user.coins));
        });

        server.route("/api/visitor-sign", request -> {
            TreeSet<LocalDate> visits = tasks.deviceVisits.computeIfAbsent(
                    String.valueOf(request.param("device_id")), device -> new TreeSet<>());
            visits.add(LocalDate.now());
            return ok(new JSONObject().put("sign_days", TaskState.daysInARow(visits, LocalDate.now())));
        });

        server.route("/api/step-info", request -> {
            ServerState.User user = state.userByToken(request.token());
            boolean fresh = user != null && !tasks.of(user).exchangedSteps;
            return ok(new JSONObject().put("steps", fresh ? TaskState.NEW_USER_STEPS : 0));
        });

        server.userRoute("/api/share-info", (request, user) -> {
            return ok(new JSONObject().put("slogan",
                    "走路就能赚钱，帮我点一下，咱俩都有钱，当天提现！我的邀请码：" + user.inviteCode));
        });
    }

    /** Today's place (0..6) in the seven-day check-in: the days signed in a row before it, in weeks. */
    private static int cycleDay(TaskState.Progress progress) {
        LocalDate today = LocalDate.now();
        return TaskState.daysInARow(progress.signed, today.minusDays(1)) % TaskState.SIGN_COINS.length;
    }

    /** A task's state for the user: 0 to do, 1 can be claimed, 2 done (resident entries are 0). */
    private static int status(ServerState state, ServerState.User user, TaskState.Task task) {
        if (TaskState.RESIDENT.contains(task.id)) {
            return 0;
        }
        if (task.id == TaskState.NEW_USER_RED_PACKET || task.id == TaskState.SHARE) {
            return user != null && done(state, user, task) ? 2 : 1;
        }
        if (user == null) {
            return 0;
        }
        if (done(state, user, task)) {
            return 2;
        }
        switch (task.id) {
            case TaskState.BIND_PHONE:
                return user.phone.isEmpty() ? 0 : 1;
            case TaskState.BIND_WECHAT:
                return user.wechatId.isEmpty() ? 0 : 1;
            default:
                return 0;
        }
    }

    private static boolean done(ServerState state, ServerState.User user, TaskState.Task task) {
        if (task.id == TaskState.INPUT_INVITE_CODE) {
            return state.me.invitedBy.containsKey(user.id);
        }
        TaskState.Progress progress = state.tasks.of(user);
        return task.daily ? progress.today().tasksDone.getOrDefault(task.id, 0) >= task.dailyLimit
                : progress.doneForGood.contains(task.id);
    }

    /** A task of the list claimed (or its claim doubled). */
    private static JSONObject claim(ServerState state, ServerState.User user, TaskState.Task task,
                                             boolean doubling) throws Exception {
        TaskState.Progress progress = state.tasks.of(user);
        boolean wall = task.id == TaskState.APP_WALL_INSTALL || task.id == TaskState.APP_WALL_CHECKIN;
        if (doubling) {
            Set<Integer> doubled = task.daily ? progress.today().tasksDoubled : progress.doubledForGood;
            if (task.isDouble != 1 || !done(state, user, task) || !doubled.add(task.id)) {
                return fail(1, "无法翻倍");
            }
        } else if (wall) {
            // The app wall counts its own rewards: each install or check-in it reported is paid once.
        } else if (TaskState.RESIDENT.contains(task.id) || task.id == TaskState.INPUT_INVITE_CODE
                || status(state, user, task) == 2) {
            return fail(1, "任务已完成");
        } else if (task.id == TaskState.BIND_PHONE && user.phone.isEmpty()
                || task.id == TaskState.BIND_WECHAT && user.wechatId.isEmpty()) {
            return fail(2, "任务未完成");
        } else if (task.daily) {
            progress.today().tasksDone.merge(task.id, 1, Integer::sum);
        } else {
            progress.doneForGood.add(task.id);
        }
        user.coins += task.coins;
        return ok(new JSONObject().put("coins", user.coins).put("incr_coins", task.coins)
                .put("is_double", doubling ? 2 : task.isDouble));
    }

    /** A random coin bubble taken (once a day each), or its coins doubled. */
    private static JSONObject randomCoin(ServerState state, ServerState.User user, int position, boolean doubling)
            throws Exception {
        TaskState.Day today = state.tasks.of(user).today();
        if (position < 0 || position > 3) {
            return fail(1, "没有这个金币");
        }
        int coins = state.tasks.bubbleCoins(user, today.date, position);
        if (doubling ? !today.bubbles.containsKey(position) || !today.bubblesDoubled.add(position)
                : today.bubbles.containsKey(position)) {
            return fail(1, doubling ? "无法翻倍" : "金币已领取");
        }
        today.bubbles.put(position, coins);
        user.coins += coins;
        return ok(new JSONObject().put("coins", user.coins).put("incr_coins", coins).put("is_double", doubling ? 2 : 1));
    }

    /** Steps exchanged for coins (one for ten steps, up to the day's limit), or the last exchange doubled. */
    private static JSONObject stepCoins(ServerState state, ServerState.User user, int steps, boolean doubling)
            throws Exception {
        TaskState.Progress progress = state.tasks.of(user);
        TaskState.Day today = progress.today();
        int coins;
        if (doubling) {
            coins = today.lastStepCoins;
            if (coins <= 0) {
                return fail(1, "无法翻倍");
            }
            today.lastStepCoins = 0;
        } else {
            if (today.stepCoins >= TaskState.STEP_COINS_LIMIT) {
                return fail(2, "今日步数金币已达上限");
            }
            coins = Math.min(steps / 10, TaskState.STEP_COINS_LIMIT - today.stepCoins);
            if (coins <= 0) {
                return fail(1, "步数不足");
            }
            today.stepCoins += coins;
            today.lastStepCoins = coins;
            progress.exchangedSteps = true;
        }
        user.coins += coins;
        return ok(new JSONObject().put("coins", user.coins).put("incr_coins", coins).put("is_double", doubling ? 2 : 1));
    }
}
