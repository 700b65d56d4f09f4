/* The stand-in server's tasks: the list with each task's coins and whether it can be done today, and claims. */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class TaskRoutes {

    /** A task: its type, coins and how often a day it can be claimed. */
    public static final class Task {
        public final int id;
        public final int type;
        public final String title;
        public int coins;
        public int dailyLimit;

        public Task(int id, int type, String title, int coins, int dailyLimit) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.coins = coins;
            this.dailyLimit = dailyLimit;
        }
    }

    /** The tasks by id, and the claims made: "userId:taskId:yyyy-MM-dd" to their count. */
    public static final class Tasks {
        public final Map<Integer, Task> byId = new LinkedHashMap<>();
        public final Map<String, Integer> claims = new HashMap<>();

        public Tasks() {
            add(new Task(72, 2, "成语闯关", 20, 20));
            add(new Task(73, 2, "成语红包", 100, 3));
        }

        public void add(Task task) {
            byId.put(task.id, task);
        }

        public int claimed(ServerState.User user, Task task) {
            return claims.getOrDefault(key(user, task), 0);
        }

        String key(ServerState.User user, Task task) {
            return user.id + ":" + task.id + ":" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis());
        }
    }

    private TaskRoutes() {
    }

    static void register(StandInServer server, ServerState state) {
        Tasks tasks = state.tasks;

        server.route("/api/task/list", request -> {
            ServerState.User user = state.userByToken(request.token());
            if (user == null) {
                return fail(LoginRoutes.SHOULD_LOGOUT, "请重新登录");
            }
            JSONArray list = new JSONArray();
            for (Task task : tasks.byId.values()) {
                list.put(new JSONObject().put("id", task.id).put("task_type", task.type).put("coins", task.coins)
                        .put("big_title", task.title).put("status", tasks.claimed(user, task) < task.dailyLimit ? 0 : 1));
            }
            return ok(list);
        });

        server.route("/api/task/fetch-coin", request -> {
            ServerState.User user = state.userByToken(request.token());
            if (user == null) {
                return fail(LoginRoutes.SHOULD_LOGOUT, "请重新登录");
            }
            Task task = tasks.byId.get(request.intParam("task_id", 0));
            if (task == null || task.type != request.intParam("task_type", task.type)) {
                return fail(2, "任务不存在");
            }
            if (tasks.claimed(user, task) >= task.dailyLimit) {
                return fail(3, "今日任务已完成");
            }
            tasks.claims.merge(tasks.key(user, task), 1, Integer::sum);
            int coins = task.coins * (request.intParam("is_double", 0) == 1 ? 2 : 1);
            user.coins += coins;
            return ok(new JSONObject().put("coins", user.coins).put("incr_coins", coins));
        });
    }
}
