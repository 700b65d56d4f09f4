package base.app.common.ui.home

import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import base.app.core.net.CoinApi
import com.priroto.walkerpal.modules.home.RedPacketRewardCallback
import org.json.JSONObject

/** The red packet's video is over: once rewarded, the packet's coins are credited and shown. */
class RewardVideoCallback(private val owner: RedPacketRewardCallback, private val packetValue: Int) : (Boolean) -> Unit {
    override fun invoke(rewarded: Boolean) {
        if (!rewarded) return
        val fragment = owner.runnable.fragment
        ApiParams.retrofit().create(CoinApi::class.java).addCoins(UserSession.authorization(), packetValue, 1)
            .enqueue(object : ApiCallback("addRedPacketCoins") {
                override fun onSuccess(data: Any) {
                    val json = data as? JSONObject ?: return
                    UserSession.coins = json.optInt("coins", UserSession.coins)
                    if (fragment.view == null) return
                    fragment.refreshCoinViews()
                    fragment.showGetCoinSuccessAlert(json.optInt("incr_coins"), 0, "红包金币已到账", null,
                        { fragment.dialogShowing = false })
                }
            })
    }
}
