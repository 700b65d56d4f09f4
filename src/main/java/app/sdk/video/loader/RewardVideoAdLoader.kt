/*
 * Tracks whether one placement's video is ready. load sets loaded from StandInAds.failLoads at the
 * moment of the call, and isLoaded reads it back.
 */
package app.sdk.video.loader

import android.content.Context
import standin.ads.StandInAds

/**
 * Stand-in for the ad SDK's video preloader of one placement (the ad networks can't be reached here):
 * a load succeeds at once, unless StandInAds.failLoads is set.
 */
class RewardVideoAdLoader(context: Context, val placementId: String) {
    private var loaded = false

    fun isLoaded(): Boolean = loaded

    fun load(forceReload: Boolean) {
        loaded = !StandInAds.failLoads
    }
}
