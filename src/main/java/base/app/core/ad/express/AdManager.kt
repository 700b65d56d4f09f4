/*
 * Loads an express ad for a placement in a posted block. While failLoads is set, the callback gets
 * "no ad for" plus the placement; otherwise a blank AdView fills the container.
 */
package base.app.core.ad.express

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import standin.ads.StandInAds
import walk.app.core.ad.loader.AdView
import walk.app.core.ad.loader.AdViewCallback

/**
 * Stand-in for the app's express (template) ad loader (the ad networks can't be reached here): it puts
 * a blank ad view into the container, or reports a failure while StandInAds.failLoads is set.
 */
object AdManager {
    fun loadAd(placement: String, callback: AdViewCallback, context: Context?, container: FrameLayout?) {
        StandInAds.post {
            if (StandInAds.failLoads) {
                callback.onAdFailed("no ad for $placement")
            } else if (container != null) {
                // A null container gets neither an ad nor a failure. A context that is not an
                // Activity is passed as null.
                AdView().show(container, callback, context as? Activity)
            }
        }
    }
}
