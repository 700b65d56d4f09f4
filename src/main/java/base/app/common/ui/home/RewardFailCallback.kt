/*
 * Called with no arguments when the red packet's video fails. It only tells the user, with a toast
 * on the fragment's activity, and nothing is credited.
 */
package base.app.common.ui.home

import android.widget.Toast
import com.priroto.walkerpal.modules.home.RedPacketRewardCallback

/** The red packet's video ended without its reward: the packet is lost. */
class RewardFailCallback(private val owner: RedPacketRewardCallback) : () -> Unit {
    override fun invoke() {
        val activity = owner.runnable.fragment.activity ?: return
        Toast.makeText(activity, "视频未看完，红包已失效", Toast.LENGTH_SHORT).show()
    }
}
