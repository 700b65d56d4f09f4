/*
 * Stores the balance from a signed-in visit reply into UserSession, then logs the streak, which
 * shows only with debug logging on.
 */
package app.walker.core

import app.walker.core.common.DebugConfig
import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import org.json.JSONObject

/** The reply to a signed-in user's daily visit: the days visited in a row, and the balance, which it keeps. */
class LoggedSignCallback(tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        // A non-JSON reply changes nothing and logs nothing.
        val json = data as? JSONObject ?: return
        UserSession.coins = json.optInt("coins", UserSession.coins)
        DebugConfig.log("DebugLog", "$tag: visited ${json.optInt("sign_days")} days in a row")
    }
}
