/*
 * Turns the ad listener's three events into the home page's reward callbacks, remembering in
 * rewarded whether onReward came before the video ended.
 */
package base.app.core.ui.home

import app.walker.core.ad.reward.RewardVideoAdListener

/**
 * A reward video's outcome for the home page: onReward when the reward is granted; when the video is
 * over, callback with whether it was, and onDone if it was not (closed early or failed to play).
 */
class RewardVideoCallbacks(
    private val onReward: () -> Unit,
    private val callback: ((Boolean) -> Unit)?,
    private val onDone: (() -> Unit)?
) : RewardVideoAdListener {
    private var rewarded = false

    override fun onReward() {
        rewarded = true
        onReward.invoke()
    }

    override fun onAdClose() = finish()

    override fun onFailed(message: String) = finish()

    private fun finish() {
        // Reward then close gives callback(true) and skips onDone; close or failure with no reward
        // gives callback(false), then onDone.
        callback?.invoke(rewarded)
        if (!rewarded) onDone?.invoke()
    }
}
