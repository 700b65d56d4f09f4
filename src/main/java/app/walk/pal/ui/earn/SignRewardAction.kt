/*
 * Serves as a no-argument callback that forwards one check-in's task id, task type and the item
 * itself to the earn-coin fragment's double request.
 */
package app.walk.pal.ui.earn

import base.app.main.home.model.checkin.CheckInInfo
import com.priroto.walkerpal.modules.earncoin.EarnCoinFragment

/** The check-in's reward video granted its reward: today's check-in is doubled. */
class SignRewardAction(private val fragment: EarnCoinFragment, private val signItem: CheckInInfo) : () -> Unit {
    override fun invoke() {
        fragment.requestSignDouble(signItem.taskId, signItem.taskType, signItem = signItem)
    }
}
