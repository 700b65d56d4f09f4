/*
 * The stand-in server's memory: users by phone and device, their tokens, the verify codes it has sent.
 */
package standin.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class ServerState {

    public static final class User {
        public final int id;
        public String phone = "";
        public String deviceId = "";
        public String wechatId = "";
        public String nickname;
        public String avatar = "";
        public String inviteCode;
        public boolean guest;
        public int coins;
        /** The one valid token; a newer login replaces it. */
        public String token = "";

        User(int id) {
            this.id = id;
            nickname = "走路达人" + id;
            inviteCode = String.format("WP%06d", id);
        }

        public JSONObject toJson() throws Exception {
            return new JSONObject().put("id", id).put("weixin_id", wechatId).put("avatar", avatar)
                    .put("sex", 0).put("nickname", nickname).put("coins", coins)
                    .put("invitation_code", guest ? String.valueOf(id) : inviteCode).put("status", 1).put("device_id", deviceId)
                    .put("app_id", 1).put("phone", phone);
        }
    }

    /** A verify code sent to a phone, known to the client by its sign. */
    public static final class SentCode {
        public final String phone;
        public final String code;

        SentCode(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }
    }

    /** The app's remote switches (RemoteConfig): key to value. */
    public final JSONObject remoteConfig = new JSONObject();
    public final List<User> users = new ArrayList<>();
    public final Map<String, SentCode> sentCodes = new HashMap<>();
    public final LuckyDrawRoutes.Draw luckyDraw = new LuckyDrawRoutes.Draw();
    public final MorningEveningRoutes.CheckIns checkIns = new MorningEveningRoutes.CheckIns();
    public final TigerRoutes.Machine tiger = new TigerRoutes.Machine();
    public final IdiomRoutes.Game idiom = new IdiomRoutes.Game();
    /** The step races (RaceRoutes). */
    public final RaceRoutes.State race = new RaceRoutes.State();
    /** Coins per yuan. */
    public int rate = 10000;
    public final WithdrawState withdraws = new WithdrawState();
    public final MeState me = new MeState();
    public final TaskState tasks = new TaskState();
    private final Map<String, User> byToken = new HashMap<>();
    private final Random random = new Random();

    public synchronized User newUser() {
        User user = new User(users.size() + 1);
        users.add(user);
        return user;
    }

    public synchronized User userByPhone(String phone) {
        for (User user : users) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User guestByDevice(String deviceId) {
        for (User user : users) {
            if (user.guest && user.deviceId.equals(deviceId)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose current token this is, or null for an unknown or replaced token. */
    public synchronized User userByToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** Deletes the account: its token stops working, and its phone and device are free again. */
    public synchronized void remove(User user) {
        byToken.remove(user.token);
        user.token = "";
        user.phone = "";
        user.deviceId = "";
        user.guest = false;
    }

    /** Gives the user a new token; the one it had stops working. */
    public synchronized String login(User user) {
        byToken.remove(user.token);
        user.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(user.token, user);
        return user.token;
    }

    /** Sends a six-digit code to the phone and returns the sign that the client sends back with it. */
    public synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        String sign = UUID.randomUUID().toString();
        sentCodes.put(sign, new SentCode(phone, code));
        System.out.println("stand-in server: verify code for " + phone + " is " + code);
        return sign;
    }

    /** The last code sent to the phone, as the phone's owner would read it. */
    public synchronized String lastCodeFor(String phone) {
        String last = null;
        for (SentCode sent : sentCodes.values()) {
            if (sent.phone.equals(phone)) {
                last = sent.code;
            }
        }
        return last;
    }

    /** True, and the code used up, when the code and sign match what was sent to the phone. */
    public synchronized boolean useCode(String phone, String code, String sign) {
        SentCode sent = sign == null ? null : sentCodes.get(sign);
        if (sent == null || !sent.phone.equals(phone) || !sent.code.equals(code)) {
            return false;
        }
        sentCodes.remove(sign);
        return true;
    }
}
