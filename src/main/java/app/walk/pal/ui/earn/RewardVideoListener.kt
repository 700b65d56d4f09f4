/*
 * Adapts the video ad listener to two optional lambdas. A null lambda makes its event do nothing,
 * and the failure message is not passed on.
 */
package app.walk.pal.ui.earn

import app.walker.core.ad.reward.RewardVideoAdListener

/** A reward video of the earn-coin tab: rewardSuccess when it grants the reward, rewardFailed when it can't play. */
class RewardVideoListener(
    private val rewardSuccess: (() -> Unit)?,
    private val rewardFailed: (() -> Unit)?
) : RewardVideoAdListener {
    override fun onReward() {
        rewardSuccess?.invoke()
    }

    override fun onFailed(message: String) {
        rewardFailed?.invoke()
    }
}
