/*
 * Applies a task coin claim's reply: the balance is stored and task info re-requested. While a
 * view is still attached, the coin views refresh and a coin dialog opens, whose double action runs
 * a reward video and then a double request for the task's event.
 */
package app.walk.pal.ui.earn

import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import base.app.main.home.model.TaskItem
import com.priroto.walkerpal.modules.earncoin.EarnCoinFragment
import lib.app.core.ad.FeatureFlags
import org.json.JSONObject

/**
 * A task's coins claimed on the earn-coin tab: the new balance, the coin dialog (offering to double them
 * through a reward video when the task allows it) and the list with the task's new state.
 */
class TaskCoinsCallback(private val fragment: EarnCoinFragment, private val task: TaskItem, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        val json = data as? JSONObject ?: return
        UserSession.coins = json.optInt("coins", UserSession.coins)
        fragment.requestTaskInfo()
        // Only the view work below depends on a live view.
        if (fragment.view == null) return
        fragment.refreshCoinViews()
        // Offered only for is_double 1 with the flag on; otherwise 0.
        val double = if (json.optInt("is_double") == 1 && FeatureFlags.doubleCoinEnabled) 1 else 0
        fragment.showGetCoinAlert(json.optInt("incr_coins"), double, task.title, null, {
            fragment.loadRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", {
                fragment.requestSignDouble(task.group.eventId, task.actionType.value)
            }, "TaskDouble")
        })
    }
}
