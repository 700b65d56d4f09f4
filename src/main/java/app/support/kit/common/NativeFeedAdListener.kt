/*
 * Receives the TT feed ad load for the interstitial ad page. Only the first ad of the list is
 * used, and nothing happens if the list is null or empty or the page is finishing. It picks a view
 * holder by the ad's image mode and the page's showType, fills the holder's shared icon, title,
 * description and button views, then hands the layout, holder and ad to the activity's bindAdView.
 */
package app.support.kit.common

import android.view.ViewGroup
import android.widget.FrameLayout
import app.walker.core.common.DebugConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.NativeAdInterstitialActivity

/**
 * Puts the ad page's feed ad into its layout (blue, grey or grey round, by the page's show type): a video
 * ad's view into the video frame, any other into the picture holder; then the page binds the title, text,
 * icon and button. Without an ad the page keeps its skip/close way out.
 */
class NativeFeedAdListener(private val activity: NativeAdInterstitialActivity) : TTAdNative.FeedAdListener {

    override fun onError(code: Int, message: String) {
        // Load errors are only logged; the page stays as it is.
        DebugConfig.log("NativeAdInterstitial", "feed ad error $code: $message")
    }

    override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
        val ad = ads?.firstOrNull() ?: return
        if (activity.isFinishing) return
        // Video ads always use the frame holder, whatever showType is, and their view is added
        // into the video frame.
        val holder = if (ad.imageMode == TTAdConstant.IMAGE_MODE_VIDEO) {
            NativeAdInterstitialActivity.FrameAdViewHolder().apply {
                frameView = activity.findViewById<FrameLayout>(R.id.nativeAdVideo)
                frameView?.addView(ad.adView)
            }
        } else when (NativeAdInterstitialActivity.showType) {
            1002 -> NativeAdInterstitialActivity.GreyAdViewHolder().apply { imageView = activity.findViewById(R.id.nativeAdImage) }
            1003 -> NativeAdInterstitialActivity.GreyRoundAdViewHolder().apply { imageView = activity.findViewById(R.id.nativeAdImage) }
            else -> NativeAdInterstitialActivity.BlueAdViewHolder().apply { imageView = activity.findViewById(R.id.nativeAdImage) }
        }
        holder.icon = activity.findViewById(R.id.iv_listitem_icon)
        holder.titleView = activity.findViewById(R.id.tv_listitem_ad_title)
        holder.descView = activity.findViewById(R.id.tv_listitem_ad_desc)
        holder.actionButton = activity.findViewById(R.id.nativeAdButton)
        activity.bindAdView(activity.findViewById<ViewGroup>(R.id.nativeAdLayout), holder, ad)
    }
}
