/*
 * After a doubled reward, stores the new coin balance in UserSession, keeping the old balance if
 * coins is missing, and asks for fresh task info. The views and the alert are touched only while
 * the fragment has a view.
 */
package app.walk.pal.ui.earn

import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.earncoin.EarnCoinFragment
import org.json.JSONObject

/** A task's coins doubled (after the reward video): the new balance and the "doubled" coin dialog. */
class RewardCoinsCallback(private val fragment: EarnCoinFragment, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        val json = data as? JSONObject ?: return
        UserSession.coins = json.optInt("coins", UserSession.coins)
        fragment.requestTaskInfo()
        if (fragment.view == null) return
        fragment.refreshCoinViews()
        fragment.showGetCoinAlert(json.optInt("incr_coins"), 2, "", null, null)
    }
}
