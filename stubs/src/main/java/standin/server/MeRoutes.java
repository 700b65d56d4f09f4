/* The stand-in server's endpoints of the me screens: invite code, feedback, unregister. */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

import org.json.JSONObject;

final class MeRoutes {
    private MeRoutes() {
    }

    static void register(StandInServer server, ServerState state) {
        MeState me = state.me;

        // The invite code task: the code's owner and the user who enters it are each credited once.
        server.userRoute("/api/send-inviter-code", (request, user) -> {
            String code = String.valueOf(request.param("invitation_code"));
            ServerState.User inviter = null;
            for (ServerState.User other : state.users) {
                if (other.inviteCode.equals(code)) {
                    inviter = other;
                }
            }
            if (inviter == null || inviter == user) {
                return fail(1, "邀请码错误");
            }
            if (me.invitedBy.containsKey(user.id)) {
                return fail(2, "已经填写过邀请码");
            }
            me.invitedBy.put(user.id, inviter.id);
            user.coins += MeState.INVITE_REWARD;
            inviter.coins += MeState.INVITE_REWARD;
            return ok(new JSONObject().put("coins", user.coins).put("incr_coins", MeState.INVITE_REWARD));
        });

        server.userRoute("/api/submit-feedback", (request, user) -> {
            String content = request.param("content");
            if (content == null || content.trim().isEmpty()) {
                return fail(1, "反馈内容不能为空");
            }
            me.feedback.add(user.id + ": " + content);
            return ok(null);
        });

        server.userRoute("/api/user/unregister", (request, user) -> {
            state.remove(user);
            return ok(null);
        });
    }
}
