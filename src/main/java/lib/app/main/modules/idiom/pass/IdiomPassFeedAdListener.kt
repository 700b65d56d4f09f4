/*
 * Receives the dialog's feed ad load. On error the ad container is hidden. On success the first ad
 * is bound to a freshly inflated layout, that layout replaces whatever the container held, and the
 * dialog keeps it in adView.
 */
package lib.app.main.modules.idiom.pass

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.priroto.walkerpal.R
import com.priroto.walkerpal.modules.idiom.alert.IdiomPassAlert

/** Puts the pass dialog's feed ad, bound to its icon layout, into the dialog's ad container. */
class IdiomPassFeedAdListener(private val alert: IdiomPassAlert) : TTAdNative.FeedAdListener {
    override fun onError(code: Int, message: String) {
        alert.findViewById<FrameLayout>(R.id.adContainer)?.visibility = View.GONE
    }

    override fun onFeedAdLoad(ads: List<TTFeedAd>) {
        // An empty list, or a dialog without the container on the next line, returns with nothing
        // shown.
        val ad = ads.firstOrNull() ?: return
        val container = alert.findViewById<FrameLayout>(R.id.adContainer) ?: return
        // The container is passed only for layout parameters. The view is attached below, after
        // binding.
        val view = LayoutInflater.from(alert.context).inflate(R.layout.item_idiom_pass_ad, container, false)
        val holder = IdiomPassAlert.IconHolder().apply {
            iconView = view.findViewById(R.id.adIcon)
            // The icon view doubles as the image view.
            imageView = iconView
            titleView = view.findViewById(R.id.adTitle)
            descriptionView = view.findViewById(R.id.adDescription)
            actionButton = view.findViewById(R.id.adAction)
        }
        alert.bindAd(view, holder, ad)
        container.removeAllViews()
        container.addView(view)
        alert.adView = view
    }
}
