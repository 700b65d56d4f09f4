/*
 * Answers each full-screen video request with one block posted through StandInAds.post, which uses
 * StandInAds.failLoads to pick either a failure or the success sequence.
 */
package app.walker.core.ad.fullscreen

import android.app.Activity
import app.sdk.video.loader.RewardVideoAdLoader
import standin.ads.StandInAds

/**
 * Stand-in for the app's full-screen video wrapper (the ad networks can't be reached here): each video
 * is viewed, completes and closes at once on the main thread, or fails while StandInAds.failLoads is set.
 */
object FullScreenVideoManager {
    /** The video loaders that PreloadAdIdleHandler registers and starts. */
    val adLoaders: MutableList<RewardVideoAdLoader> = mutableListOf()

    fun load(placement: String, listener: FullScreenVideoListener, activity: Activity?) {
        StandInAds.post {
            // failLoads is read when the block runs, not when load is called, so a change in
            // between decides the result.
            if (StandInAds.failLoads) {
                listener.onFailed("no ad for $placement")
            } else {
                listener.onAdViewed()
                listener.onVideoComplete()
                listener.onAdClose()
            }
        }
    }
}
