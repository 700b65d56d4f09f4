/* The stand-in server's login and user endpoints. */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

import org.json.JSONObject;

final class LoginRoutes {
    /** The code the app and the server use for a session that is no longer valid. */
    static final int SHOULD_LOGOUT = 1001;

    private LoginRoutes() {
    }

    static void register(StandInServer server, ServerState state) {
        server.route("/api/message/send-code", request -> {
            String phone = request.param("phone");
            if (phone == null || !phone.matches("^1[3-9][0-9]{9}$")) {
                return fail(1, "手机号格式错误");
            }
            return ok(new JSONObject().put("codeSign", state.sendCode(phone)));
        });

        server.route("/api/user/login", request -> {
            String phone = request.param("phone");
            if (!state.useCode(phone, request.param("code"), request.param("code_sign"))) {
                return fail(1, "验证码错误");
            }
            ServerState.User user = state.userByPhone(phone);
            if (user == null) {
                user = state.newUser();
                user.phone = phone;
                user.deviceId = String.valueOf(request.param("device_id"));
            }
            return ok(new JSONObject().put("token", state.login(user)));
        });

        server.userRoute("/api/user/bind-phone", (request, user) -> {
            String phone = request.param("phone");
            if (!state.useCode(phone, request.param("code"), request.param("code_sign"))) {
                return fail(1, "验证码错误");
            }
            ServerState.User owner = state.userByPhone(phone);
            if (owner != null && owner != user) {
                // A guest who binds a phone that has an account signs in to that account.
                return user.guest ? ok(owner.toJson().put("token", state.login(owner))) : fail(2, "该手机号已绑定其他账号");
            }
            user.phone = phone;
            user.guest = false;
            return ok(user.toJson());
        });

        // A device without a session gets a guest account, kept per device.
        server.route("/api/user/login-info", request -> {
            String deviceId = String.valueOf(request.param("device_id"));
            ServerState.User guest = state.guestByDevice(deviceId);
            if (guest == null) {
                guest = state.newUser();
                guest.guest = true;
                guest.deviceId = deviceId;
                state.login(guest);
            }
            return ok(new JSONObject().put("token", guest.token).put("is_guest", 1));
        });

        server.userRoute("/api/user/self-info", (request, user) -> ok(user.toJson()));

        server.route("/api/check-login-status", request ->
                state.userByToken(request.token()) == null
                        ? fail(SHOULD_LOGOUT, "用户在其他设备上登录，请重新登录") : ok(null));
    }
}
