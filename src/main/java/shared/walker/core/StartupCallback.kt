/*
 * Handles the login-info reply at start. A non-empty token is stored as the session, flagged as
 * guest when is_guest is 1, and the user is loaded. A missing or empty token, or a failed call,
 * opens the login chooser and closes the splash.
 */
package shared.walker.core

import app.walker.core.common.ActivityIntent
import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.SplashActivity
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import org.json.JSONObject

/**
 * The start of a device without a session: the server's session for it (a guest one) is kept and its
 * user loaded, and once the splash ad is over the main screen opens. Without one the login path opens.
 */
class StartupCallback(private val activity: SplashActivity) : ApiCallback("getLoginInfo") {
    override fun onSuccess(data: Any) {
        val json = data as? JSONObject
        val token = json?.optString("token").orEmpty()
        if (token.isEmpty()) {
            onError("no session", -1)
            return
        }
        UserSession.login(token, json?.optInt("is_guest") == 1)
        activity.loadUserInfo()
        // Moves on to the main screen from here only while loginRequired is set.
        if (activity.loginRequired) activity.goToMainIfLoggedIn()
    }

    override fun onError(error: String, errno: Int) {
        super.onError(error, errno)
        // A splash that is already finishing opens nothing more.
        if (activity.isFinishing) return
        activity.startActivity(ActivityIntent(activity, LoginPathChooseActivity::class.java))
        activity.finish()
    }
}
