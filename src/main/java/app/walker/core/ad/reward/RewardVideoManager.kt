/*
 * Answers each reward video request with one block posted through StandInAds.post.
 * StandInAds.failLoads, read when the block runs, selects either onFailed or the success sequence;
 * preload does nothing.
 */
package app.walker.core.ad.reward

import android.app.Activity
import standin.ads.StandInAds

/**
 * Stand-in for the app's reward-video wrapper (the ad networks can't be reached here): each video
 * "plays" at once and reports shown, reward verified and closed, in that order, on the main thread, so
 * the coin flow that follows it runs; while StandInAds.failLoads is set it reports a failure instead.
 */
object RewardVideoManager {
    /** The stand-in's videos are always ready; there is nothing to fetch ahead. */
    fun preload() {}

    fun showRewardVideo(placement: String, listener: RewardVideoAdListener, activity: Activity?) {
        StandInAds.post {
            if (StandInAds.failLoads) {
                listener.onFailed("no ad for $placement")
            } else {
                listener.onAdShow()
                // A listener such as RewardVideoCallback runs its action here, within the same
                // posted block.
                listener.onReward()
                listener.onAdClose()
            }
        }
    }
}
