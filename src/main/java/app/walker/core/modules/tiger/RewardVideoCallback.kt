/*
 * Adapts a plain function to the reward listener; shown, closed and failure keep the interface's
 * empty defaults.
 */
package app.walker.core.modules.tiger

import app.walker.core.ad.reward.RewardVideoAdListener

/** Runs the caller's action once the reward video has granted its reward. */
class RewardVideoCallback(private val onReward: () -> Unit) : RewardVideoAdListener {
    override fun onReward() {
        onReward.invoke()
    }
}
