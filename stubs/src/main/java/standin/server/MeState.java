/* The stand-in server's state of the me screens: who entered whose invite code, and the feedback sent. */
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MeState {
    /** Coins each side gets when an invite code is accepted. */
    public static final int INVITE_REWARD = 1000;

    /** Invited user's id to the inviter's id; a user enters one code at most. */
    public final Map<Integer, Integer> invitedBy = new HashMap<>();
    /** Each feedback as sent: "<user id>: <content>". */
    public final List<String> feedback = new ArrayList<>();

    MeState() {
    }
}
