/*
 * Only onReward is abstract; shown, closed and failure default to empty bodies, so implementers
 * override only what they need.
 */
package app.walker.core.ad.reward

/** What a reward video reports (RewardVideoManager.showRewardVideo); a lambda gives just the reward. */
fun interface RewardVideoAdListener {
    fun onReward()

    fun onAdShow() {}

    fun onAdClose() {}

    fun onFailed(message: String) {}
}
