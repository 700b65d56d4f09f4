/*
 * Applies a red-packet claim reply: the balance is stored first, and the refresh and dialog follow
 * only while the fragment still has a view.
 */
package base.app.core.ui.home

import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.home.HomeFragment
import org.json.JSONObject

/** A red packet's coins credited (the new user's, task 15, by default): the new balance and the coin dialog. */
class TaskCoinsCallback(
    private val fragment: HomeFragment,
    private val title: String = "新人红包已到账",
    tag: String = "claimTaskCoins"
) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        val json = data as? JSONObject ?: return
        UserSession.coins = json.optInt("coins", UserSession.coins)
        if (fragment.view == null) return
        fragment.refreshCoinViews()
        // A missing incr_coins shows 0; the default title and tag apply when only the fragment is
        // passed.
        fragment.showGetCoinSuccessAlert(json.optInt("incr_coins"), 0, title, null,
            { fragment.dialogShowing = false })
    }
}
