/*
 * Runs when the red packet's video closes. Only a rewarded view credits packetValue coins.
 */
package base.app.common.ui.home

import app.walker.core.common.UserSession
import app.walker.core.network.ApiParams
import base.app.core.net.CoinApi
import base.app.core.ui.home.TaskCoinsCallback
import com.priroto.walkerpal.modules.home.RedPacketRewardCallback

/** The red packet's video is over: once rewarded, the packet's coins are credited and shown. */
class RewardVideoCallback(private val owner: RedPacketRewardCallback, private val packetValue: Int) : (Boolean) -> Unit {
    override fun invoke(rewarded: Boolean) {
        if (!rewarded) return
        val fragment = owner.runnable.fragment
        // Type 1 of addCoins marks the coins as a red packet's. TaskCoinsCallback handles the
        // reply with the given message.
        ApiParams.retrofit().create(CoinApi::class.java).addCoins(UserSession.authorization(), packetValue, 1)
            .enqueue(TaskCoinsCallback(fragment, "红包金币已到账", "addRedPacketCoins"))
    }
}
