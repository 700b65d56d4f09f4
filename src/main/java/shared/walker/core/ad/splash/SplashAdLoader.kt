/*
 * Answers each loadAd through StandInAds.post, with a fresh SplashAd or, while
 * StandInAds.failLoads is true, with onFailed and "no ad". The flag is read when the posted block
 * runs, not when loadAd is called.
 */
package shared.walker.core.ad.splash

import android.app.Activity
import standin.ads.StandInAds

/**
 * Stand-in for the app's splash ad loader (the ad networks can't be reached here): every load gives a
 * blank splash ad on the main thread, or fails while StandInAds.failLoads is set.
 */
object SplashAdLoader {
    /** The stand-in loads on demand; there is nothing to fetch ahead. */
    fun preload(placement: String, activity: Activity?) {}

    fun loadAd(placement: String, callback: SplashAdCallback, activity: Activity?) {
        StandInAds.post {
            if (StandInAds.failLoads) callback.onFailed(placement, "no ad") else callback.onSucceed(SplashAd())
        }
    }
}
