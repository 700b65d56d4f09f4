/*
 * show adds a blank view to the container, remembers it and reports a view through
 * StandInAds.post. release detaches that view from its parent and forgets it, so a second release
 * does nothing.
 */
package walk.app.core.ad.loader

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import standin.ads.StandInAds

/** Stand-in for a loaded feed/native ad (the ad networks can't be reached here): a blank view. */
class AdView {
    private var view: View? = null

    fun show(container: ViewGroup, callback: AdViewCallback, activity: Activity?) {
        view = View(container.context).also { container.addView(it) }
        StandInAds.post { callback.onAdViewed() }
    }

    fun release() {
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
    }
}
