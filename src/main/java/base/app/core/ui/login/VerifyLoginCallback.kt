/*
 * Applies the bind-phone reply to the session, posts LoginEvent and closes the screen, sharing
 * hideKeyboard with the phone login.
 */
package base.app.core.ui.login

import android.widget.Toast
import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import com.google.gson.Gson
import com.priroto.walkerpal.modules.login.PhoneNumOperationActivity
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import walk.app.core.common.UserInfo
import walk.app.core.ui.account.LoginEvent

/**
 * The bind-phone reply: the session's account now has the phone and is no guest, or, for a guest whose
 * phone has an account, that account with its token; the screen closes.
 */
class VerifyLoginCallback(private val activity: PhoneNumOperationActivity) : ApiCallback("bindPhone") {

    override fun onSuccess(data: Any) {
        UserSession.userInfo = Gson().fromJson(data.toString(), UserInfo::class.java)
        ((data as? JSONObject)?.optString("token").orEmpty().ifEmpty { UserSession.token })?.let { UserSession.login(it, guest = false) }
        Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show()
        EventBus.getDefault().post(LoginEvent())
        hideKeyboard(activity)
        activity.finish()
    }

    override fun onError(error: String, errno: Int) {
        super.onError(error, errno)
        // A positive errno with a message shows the server's message; anything else, such as errno
        // -1, shows the fixed text.
        Toast.makeText(activity, if (errno > 0 && error.isNotEmpty()) error else "绑定失败", Toast.LENGTH_SHORT).show()
    }
}
