/*
 * Logs the reply's visit streak through DebugConfig, so it is silent unless debug logging is on; a
 * non-JSON reply logs null for the count.
 */
package app.walker.core

import app.walker.core.common.DebugConfig
import app.walker.core.network.ApiCallback
import org.json.JSONObject

/** The reply to the daily visit of a device without a session: the days it visited in a row. */
class GuestSignCallback(tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        DebugConfig.log("DebugLog", "$tag: device visited ${(data as? JSONObject)?.optInt("sign_days")} days in a row")
    }
}
