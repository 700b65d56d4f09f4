/*
 * Reports interstitial availability and shows interstitials, both governed solely by
 * StandInAds.failLoads. A successful show hands the listener a new InterstitialAd tagged with
 * AdManager2's platform for the placement.
 */
package app.walker.core.ad.interstitial

import android.app.Activity
import app.core.lib.ads.loader.AdManager2
import standin.ads.StandInAds

/**
 * Stand-in for the app's interstitial ad pool (the ad networks can't be reached here): every placement
 * has an ad, which shows and is dismissed at once; while StandInAds.failLoads is set none has one and
 * showing fails.
 */
object AdManager {
    fun hasValidAd(placement: String): Boolean = !StandInAds.failLoads

    /** The stand-in's pool never runs dry; there is nothing to fetch ahead. */
    fun preload(placement: String, activity: Activity?) {}

    fun showAd(placement: String, listener: InterstitialAdListener, activity: Activity?) {
        StandInAds.post {
            // Read when the posted block runs, so an earlier true from hasValidAd does not
            // guarantee success here.
            if (StandInAds.failLoads) {
                listener.onFailed(placement, "no ad")
            } else {
                listener.onSucceed(InterstitialAd(AdManager2.getPlatform(placement)))
            }
        }
    }
}
