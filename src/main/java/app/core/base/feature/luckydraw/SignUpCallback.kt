/*
 * Updates the lucky draw page once the server accepts a sign-up: the join button's animator is
 * cancelled, the button is restyled and made unclickable, an alert opens, and the entrant count is
 * shown if the reply is a JSON object. Errors go to the base callback first, then to a toast.
 */
package app.core.base.feature.luckydraw

import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.R
import com.priroto.walkerpal.modules.luckydraw.LuckyDrawFragment
import org.json.JSONObject

/** Shows the sign-up the server took: the join button turns to waiting, the success alert, and the count of those who joined. */
class SignUpCallback(private val fragment: LuckyDrawFragment, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        fragment.animator?.cancel()
        fragment.findViewById<ImageView?>(R.id.joinButtonBackground)?.setImageResource(R.drawable.lucky_draw_join_button_background_2)
        fragment.findViewById<TextView?>(R.id.joinButton)?.run {
            setTextColor(LuckyDrawFragment.COLOR_WHITE_ALPHA)
            text = "报名成功，等待开奖"
            // Unclickable, so the same button cannot send a second sign-up.
            isClickable = false
            // This runs inside run, so the alert shows only when the join button is found.
            LuckyDrawFragment.showAlert(fragment, "恭喜，报名成功。\n还可以通过收集奖券提高中奖率哦~", "好的")
        }
        (data as? JSONObject)?.let {
            fragment.findViewById<TextView?>(R.id.textManyPeopleJoin)?.text = "已有" + it.optInt("number") + "人参加"
        }
    }

    override fun onError(error: String, errno: Int) {
        super.onError(error, errno)
        fragment.context?.let { Toast.makeText(it, error, Toast.LENGTH_SHORT).show() }
    }
}
