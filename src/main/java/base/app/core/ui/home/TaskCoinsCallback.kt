package base.app.core.ui.home

import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.home.HomeFragment
import org.json.JSONObject

/** The new user's red packet (task 15) credited: the new balance and the coin dialog. */
class TaskCoinsCallback(private val fragment: HomeFragment) : ApiCallback("claimTaskCoins") {
    override fun onSuccess(data: Any) {
        val json = data as? JSONObject ?: return
        UserSession.coins = json.optInt("coins", UserSession.coins)
        if (fragment.view == null) return
        fragment.refreshCoinViews()
        fragment.showGetCoinSuccessAlert(json.optInt("incr_coins"), 0, "新人红包已到账", null,
            { fragment.dialogShowing = false })
    }
}
