/*
 * Reacts to the feedback submit reply: success toasts and finishes the screen, while errors leave
 * it open.
 */
package app.walker.core.modules.feedback

import android.app.Activity
import android.widget.Toast
import app.walker.core.network.ApiCallback

/** The feedback screen's submit: thanks and closes on success, else shows the server's reason. */
class FeedbackCallback(private val activity: Activity) : ApiCallback("submitFeedback") {
    override fun onSuccess(data: Any) {
        Toast.makeText(activity, "提交成功，感谢您的反馈", Toast.LENGTH_LONG).show()
        activity.finish()
    }

    override fun onError(error: String, errno: Int) {
        super.onError(error, errno)
        // e.g. errno 0 or a blank message shows the fixed fallback text instead of the server's.
        Toast.makeText(activity, if (errno > 0 && error.isNotBlank()) error else "提交失败，请稍后再试", Toast.LENGTH_LONG).show()
    }
}
