/*
 * Reports the dialog's ad views and clicks to Umeng under the dialog's class name. When loading
 * fails, it hides the ad space.
 */
package base.app.core.ui.alert.ads

import android.app.Dialog
import android.view.View
import com.priroto.walkerpal.R
import com.umeng.analytics.MobclickAgent
import walk.app.core.ad.loader.AdViewCallback

/** The ad in a coin or share dialog: when it fails, its space in the dialog is closed. */
class AdListener(private val alert: Dialog) : AdViewCallback {
    override fun onAdViewed() {
        MobclickAgent.onEvent(alert.context, alert.javaClass.simpleName, "AdViewed")
    }

    override fun onAdClicked() {
        MobclickAgent.onEvent(alert.context, alert.javaClass.simpleName, "AdClicked")
    }

    /**
     * Dialogs call their ad space container or adContainer. The first one found is hidden, and a
     * dialog with neither is left unchanged.
     */
    override fun onAdFailed(message: String) {
        (alert.findViewById<View>(R.id.container) ?: alert.findViewById<View>(R.id.adContainer))?.visibility = View.GONE
    }
}
