/*
 * Object that answers ad loads for a placement. Every load ends in exactly one callback: onFailed
 * with the placement, or onSucceed with a fresh AdView.
 */
package app.core.lib.ads.loader

import android.app.Activity
import standin.ads.StandInAds
import walk.app.core.ad.loader.AdCallback
import walk.app.core.ad.loader.AdView

/**
 * Stand-in for the app's feed/native ad loader (the ad networks can't be reached here): every load
 * gives a blank ad view on the main thread, or fails while StandInAds.failLoads is set.
 */
object AdManager2 {
    /** The network that serves a placement: here always ByteDance ("TT"), whose SDK stand-in is in stubs. */
    fun getPlatform(placement: String): String = "TT"

    /** The stand-in loads on demand; there is nothing to fetch ahead. */
    fun preload(placement: String, activity: Activity?) {}

    /**
     * The result goes through StandInAds.post, and failLoads is read when the posted block runs,
     * not when loadAd is called.
     */
    fun loadAd(placement: String, callback: AdCallback, activity: Activity?) {
        StandInAds.post {
            if (StandInAds.failLoads) callback.onFailed(placement, "no ad") else callback.onSucceed(AdView())
        }
    }
}
