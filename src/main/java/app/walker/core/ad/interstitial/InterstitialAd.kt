/*
 * Posts one block that calls onAdShow, then onAdDismiss; clicks and render failures are never
 * reported from here.
 */
package app.walker.core.ad.interstitial

import android.app.Activity
import standin.ads.StandInAds

/** Stand-in for a loaded interstitial ad (the ad networks can't be reached here): it shows, then is dismissed. */
class InterstitialAd(val adType: String) {
    fun show(listener: InterstitialShowListener, activity: Activity?) {
        StandInAds.post {
            listener.onAdShow()
            listener.onAdDismiss()
        }
    }
}
