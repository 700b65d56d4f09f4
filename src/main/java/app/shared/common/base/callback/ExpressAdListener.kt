/*
 * Serves as both the load callback and the view callback of one ad. On load it finds the owner's
 * adContainer and activity by the owner's type, then lets the AdView show itself there and report
 * back to this same object. A load or show failure hides the container.
 */
package app.shared.common.base.callback

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.priroto.walkerpal.R
import walk.app.core.ad.loader.AdCallback
import walk.app.core.ad.loader.AdView
import walk.app.core.ad.loader.AdViewCallback

/**
 * Shows an ad in the adContainer of its owner's layout (a dialog, a screen or a page): a loaded feed
 * ad is put into the container, and when no ad comes the container is hidden.
 */
class ExpressAdListener(private val owner: Any) : AdCallback, AdViewCallback {

    /**
     * An owner of any other type, or a Fragment without a view, gives null, so a loaded ad is not
     * shown and a failure hides nothing.
     */
    private fun container(): FrameLayout? = when (owner) {
        is Dialog -> owner.findViewById(R.id.adContainer)
        is Activity -> owner.findViewById(R.id.adContainer)
        is Fragment -> owner.view?.findViewById(R.id.adContainer)
        else -> null
    }

    private fun activity(): Activity? = when (owner) {
        is Dialog -> owner.ownerActivity
        is Activity -> owner
        is Fragment -> owner.activity
        else -> null
    }

    override fun onSucceed(ad: AdView) {
        container()?.let { ad.show(it, this, activity()) }
    }

    override fun onFailed(adPlacement: String, message: String) {
        onAdFailed(message)
    }

    override fun onAdViewed() {}

    override fun onAdClicked() {}

    override fun onAdFailed(message: String) {
        container()?.visibility = View.GONE
    }
}
