/*
 * Applies a doubled-claim reply: the returned balance is stored first, and only while the home
 * fragment still has a view are the coin views refreshed and the dialog shown.
 */
package base.app.core.ui.home

import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.home.HomeFragment
import org.json.JSONObject

/** A doubled claim (after its reward video): the new balance and the "doubled" coin dialog. */
class RewardAdCallback(private val fragment: HomeFragment, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        val json = data as? JSONObject ?: return
        // optInt falls back to the current balance, so a reply without coins leaves it unchanged,
        // and a missing incr_coins shows 0.
        UserSession.coins = json.optInt("coins", UserSession.coins)
        if (fragment.view == null) return
        fragment.refreshCoinViews()
        fragment.showGetCoinSuccessAlert(json.optInt("incr_coins"), json.optInt("is_double", 2), "", null,
            { fragment.dialogShowing = false })
    }
}
