/*
 * Opens the red packet dialog on the fragment's activity, unless the fragment has no activity or
 * the activity is finishing.
 */
package base.app.core.ui.home

import base.app.main.home.model.TaskItem
import com.priroto.walkerpal.modules.earncoin.EarnCoinFragment
import com.priroto.walkerpal.modules.home.HomeFragment
import com.priroto.walkerpal.modules.home.alert.RedPacketGotAlert
import com.priroto.walkerpal.modules.home.view.TaskType

/** Shows the new user's red packet with its coins (task 15 of the task list); taking it claims them. */
class RedPacketDelayRunnable(private val fragment: HomeFragment) : Runnable {
    override fun run() {
        val activity = fragment.activity ?: return
        if (activity.isFinishing) return
        val task: TaskItem? = EarnCoinFragment.taskList.firstOrNull { it.group == TaskType.NEWER_RED_PACKET }
        // The coins come from the cached task list's new user red packet, and with no such task
        // the dialog shows 0.
        RedPacketGotAlert(activity, task?.coins ?: 0).apply {
            // Continuing claims the coins through the fragment.
            continueCallback = { fragment.claimTaskCoins() }
            setOwnerActivity(activity)
            show()
        }
    }
}
