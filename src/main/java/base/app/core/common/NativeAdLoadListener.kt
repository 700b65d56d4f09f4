/*
 * Receives the feed ad load for NativeAdGetCoinAlert. It takes the first ad, builds the kind of
 * holder the ad's image mode calls for, fills the holder's views from the dialog's layout and
 * hands both to bindAdView. A load error is only logged.
 */
package base.app.core.common

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.walker.core.common.DebugConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.NativeAdGetCoinAlert

/**
 * Puts the coin dialog's feed ad into its ad area: a video ad's view into the video frame, any other
 * into the image holder; then the dialog binds the title, text, icon and button. No ad leaves the area
 * empty.
 */
class NativeAdLoadListener(private val alert: NativeAdGetCoinAlert) : TTAdNative.FeedAdListener {

    override fun onError(code: Int, message: String) {
        DebugConfig.log("NativeAdGetCoinAlert", "feed ad error $code: $message")
    }

    override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
        // Only the first ad is used. A null or empty list returns and leaves the ad area as it
        // was.
        val ad = ads?.firstOrNull() ?: return
        val holder = if (ad.imageMode == TTAdConstant.IMAGE_MODE_VIDEO) {
            NativeAdGetCoinAlert.FrameHolder().apply {
                frameView = alert.findViewById<FrameLayout>(R.id.nativeAdVideo)
                // Only a video ad's view is added to a frame. An image ad gets just the image view
                // set on its holder.
                frameView?.addView(ad.adView)
            }
        } else {
            NativeAdGetCoinAlert.LargeImageHolder().apply { imageView = alert.findViewById(R.id.nativeAdImage) }
        }
        holder.iconView = alert.findViewById<ImageView>(R.id.nativeAdIcon)
        holder.titleView = alert.findViewById(R.id.nativeAdTitle)
        holder.descView = alert.findViewById(R.id.nativeAdDesc)
        holder.actionButton = alert.findViewById(R.id.nativeAdButton)
        // The !! throws if the dialog's layout has no nativeAdLayout view.
        alert.bindAdView(alert.findViewById<ViewGroup>(R.id.nativeAdLayout)!!, holder, ad)
    }
}
