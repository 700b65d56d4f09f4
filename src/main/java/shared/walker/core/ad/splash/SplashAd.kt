/*
 * show adds a blank view to the container. Then, through StandInAds.post, it reports the ad as
 * viewed and at once as dismissed with TIME_OVER.
 */
package shared.walker.core.ad.splash

import android.view.View
import android.widget.FrameLayout
import standin.ads.StandInAds

/** Stand-in for a loaded splash ad (the ad networks can't be reached here): a blank view that shows, then times out. */
class SplashAd {
    fun show(container: FrameLayout, listener: AdShowListener) {
        container.addView(View(container.context))
        StandInAds.post {
            listener.onAdViewed()
            listener.onAdDismissed(AdShowListener.DismissReason.TIME_OVER, "")
        }
    }
}
