/* The stand-in server's endpoint that only the older version (com.zenvevo.walkerpal) calls: a task reported done. */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

final class ZenvevoRoutes {
    private ZenvevoRoutes() {
    }

    static void register(StandInServer server, ServerState state) {
        // Accepted for a signed-in user and a task of the list; its coins are claimed through fetch-coin.
        server.userRoute("/api/task/done", (request, user) -> {
            TaskState.Task task = state.tasks.tasks.get(request.intParam("task_id", 0));
            return task == null || task.type != request.intParam("task_type", -1) ? fail(1, "没有这个任务") : ok(null);
        });
    }
}
