/*
 * Completes the phone login screen's request. A reply carrying a token logs the user in as a
 * non-guest and posts LoginEvent, while an empty or missing token takes the same failure path as a
 * network error.
 */
package base.app.core.ui.login

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.login.PhoneNumOperationActivity
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import walk.app.core.ui.account.LoginEvent

/** The phone login's reply: a token signs the user in (session and MMKV), announces it and closes the screen. */
class PhoneLoginCallback(private val activity: PhoneNumOperationActivity) : ApiCallback("phoneLogin") {

    override fun onSuccess(data: Any) {
        // optString gives an empty string for a missing token, and a reply that is not a
        // JSONObject also ends up empty.
        val token = (data as? JSONObject)?.optString("token") ?: ""
        if (token.isEmpty()) {
            onError("no token", -1)
            return
        }
        // The session is set before LoginEvent is posted, so subscribers already see the user
        // logged in.
        UserSession.login(token, guest = false)
        Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show()
        EventBus.getDefault().post(LoginEvent())
        hideKeyboard(activity)
        activity.finish()
    }

    override fun onError(error: String, errno: Int) {
        super.onError(error, errno)
        Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show()
    }
}

internal fun hideKeyboard(activity: PhoneNumOperationActivity) {
    // With no focused view there is no window token, so nothing is hidden.
    val focus = activity.currentFocus ?: return
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(focus.windowToken, 0)
}
