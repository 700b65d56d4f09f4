/*
 * Shows a full-screen, bottom-gravity coin-reward dialog that reports the coins just earned and
 * the user's balance. When the ad flag is on, it also loads one feed ad, and NativeAdLoadListener
 * receives this dialog to fill in the ad's title, text, icon and action button through bindAdView.
 * onCreate picks a layout by adType and wires the close button by fromPage. When doubleCoinsEnable
 * is 1, it turns the double-coin area into a pulsing button that closes the dialog and then runs
 * doubleCoinCallback. Download-type ads keep their listener in a map shared by every instance, and
 * the dismiss listener removes this dialog's entries from that map.
 */
package com.priroto.walkerpal.common

import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.walker.core.common.DebugConfig
import base.app.core.common.InterstitialManager
import base.app.core.common.NativeAdDownloadListener
import base.app.core.common.NativeAdLoadListener
import app.walker.core.common.UserSession
import lib.app.core.ad.FeatureFlags
import app.support.kit.ad.platform.tt.TtAdProvider
import base.app.core.config.ServerConfig
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.umeng.analytics.MobclickAgent
import java.text.DecimalFormat

/**
 * adType must be 1001 or 1002, because any other value sets no layout and the later non-null
 * lookups then throw. doubleCoinsEnable 1 makes a separate double button, 0 folds that area into
 * the ad, and null does neither. noticeText replaces ad or coin text only when it is not blank.
 */
class NativeAdGetCoinAlert(
    activity: BaseActivity,
    private val fromPage: Int,
    private val adType: Int,
    private val coins: Int,
    private val doubleCoinsEnable: Int?,
    private val noticeText: String?
) : BaseAlert(activity) {

    /**
     * Kept as a BaseActivity because the ad SDK, Glide, the analytics events and playSound all
     * need the activity.
     */
    private val hostActivity = activity
    private var contentView: View? = null
    /**
     * Held in a field so the dismiss listener can cancel the endlessly repeating pulse.
     */
    private var animator: ValueAnimator? = null
    /**
     * Runs after closeCallback and after dismiss, only from the double-coin button.
     */
    var doubleCoinCallback: (() -> Unit)? = null
    /**
     * Every close path calls this before dismiss, including the double-coin button.
     */
    var closeCallback: (() -> Unit)? = null

    /**
     * 封装缓存viewholder
     */
    open class AdViewHolder {
        /**
         * bindAdView dereferences titleView, descView and actionButton with !!, so callers must
         * set those three. iconView may stay null, in which case no icon is loaded.
         */
        var iconView: ImageView? = null

        var actionButton: Button? = null

        var titleView: TextView? = null

        var descView: TextView? = null

    }

    class FrameHolder : AdViewHolder() {
        /**
         * Each subclass only adds one view. bindAdView reads nothing but the base fields.
         */
        var frameView: FrameLayout? = null
    }

    class SingleImageHolder : AdViewHolder() {
        var imageView: ImageView? = null
    }

    class LargeImageHolder : AdViewHolder() {
        var imageView: ImageView? = null
    }

    class SmallImageHolder : AdViewHolder() {
        var imageView: ImageView? = null
    }

    class VerticalImageHolder : AdViewHolder() {
        var imageView: ImageView? = null
    }

    /**
     * 使用map来保存每个广告的DownloadListener
     */
    companion object {
        /**
         * Shared by every dialog. Entries are keyed by holder identity, since AdViewHolder does
         * not override equals, and they stay until a dismiss removes them.
         */
        val downloadListeners = mutableMapOf<AdViewHolder, TTAppDownloadListener>()
    }

    /**
     * 监听流程
     */
    fun bindAdView(convertView: View, adViewHolder: AdViewHolder, ad: TTFeedAd) {
        // The whole ad view counts as an ordinary click area. The views in the second list are
        // reported as creative clicks.
        val clickViewList = ArrayList<View>()
        clickViewList.add(convertView)
        // 作为创意区域处理的view
        val creativeViewList = ArrayList<View?>()
        creativeViewList.add(adViewHolder.actionButton)
        creativeViewList.add(findViewById<RelativeLayout>(R.id.topLayout))
        // Only when doubleCoinsEnable is 0 does the double-coin area become an ad creative. With 1
        // it keeps its own listener from onCreate.
        if (doubleCoinsEnable == 0) {
            creativeViewList.add(findViewById<FrameLayout>(R.id.doubleCoinButtonLayout))
        }
        creativeViewList.add(findViewById<LinearLayout>(R.id.bottomLayout))
        ad.registerViewForInteraction(
            convertView as ViewGroup,
            clickViewList,
            creativeViewList,
            object : TTNativeAd.AdInteractionListener {
                // onAdClicked and onAdCreativeClick send the same label, so both kinds of click
                // count once as "Clicked" for the current adType.
                override fun onAdClicked(view: View, ad: TTNativeAd) {
                    if (DebugConfig.isDebug) {
                        Log.i("NativeAdGetCoinAlert", "onAdClicked")
                    }
                    when (adType) {
                        1001 -> {
                            MobclickAgent.onEvent(
                                hostActivity,
                                "GetCoinClickRate",
                                "AdFirstClicked"
                            )
                        }
                        1002 -> {
                            MobclickAgent.onEvent(
                                hostActivity,
                                "GetCoinClickRate",
                                "FullscreenClicked"
                            )
                        }
                    }
                }

                override fun onAdCreativeClick(view: View, ad: TTNativeAd) {
                    if (DebugConfig.isDebug) {
                        Log.i("NativeAdGetCoinAlert", "onAdCreativeClick")
                    }
                    when (adType) {
                        1001 -> {
                            MobclickAgent.onEvent(
                                hostActivity,
                                "GetCoinClickRate",
                                "AdFirstClicked"
                            )
                        }
                        1002 -> {
                            MobclickAgent.onEvent(
                                hostActivity,
                                "GetCoinClickRate",
                                "FullscreenClicked"
                            )
                        }
                    }
                }

                // Impressions are labelled the same way. An adType outside 1001 and 1002 records
                // nothing.
                override fun onAdShow(ad: TTNativeAd) {
                    if (DebugConfig.isDebug) {
                        Log.i("NativeAdGetCoinAlert", "onAdShow")
                    }
                    when (adType) {
                        1001 -> {
                            MobclickAgent.onEvent(
                                hostActivity,
                                "GetCoinClickRate",
                                "AdFirstViewed"
                            )
                        }
                        1002 -> {
                            MobclickAgent.onEvent(
                                hostActivity,
                                "GetCoinClickRate",
                                "FullscreenViewed"
                            )
                        }
                    }
                }
            })
        adViewHolder.titleView!!.text = ad.title
        adViewHolder.descView!!.text =
            if (noticeText.isNullOrBlank()) ad.description else noticeText
        // For adType 1001 the description goes into the separate adDesc view and descView is
        // hidden. As a result, a noticeText override set just above is never visible there.
        if (adType == 1001) {
            findViewById<TextView>(R.id.adDesc)!!.text = ad.description
            adViewHolder.descView!!.visibility = View.GONE
        }

        // The icon loads only if the SDK gives a valid image. It is circle-cropped and skips both
        // the disk and memory caches, so every bind fetches it again.
        val image = ad.icon
        if (image != null && image.isValid) {
            adViewHolder.iconView?.let {
                Glide.with(hostActivity)
                    .load(image.imageUrl)
                    .apply(
                        RequestOptions.circleCropTransform()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                    )
                    .into(it)
            }
        }

        val btn: Button = adViewHolder.actionButton!!
        // tip carries the action label down to the double-coin text at the end of the method.
        var tip: String
        when (ad.interactionType) {
            TTAdConstant.INTERACTION_TYPE_BROWSER, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE -> {
                tip = "查看详情"
                btn.visibility = View.VISIBLE
                btn.text = tip
            }
            // Unlike the other branches, this one sets tip but not btn.text.
            TTAdConstant.INTERACTION_TYPE_DOWNLOAD -> {
                //如果是下载类型的广告，可以注册下载状态回调监听
                ad.setActivityForDownloadApp(hostActivity)
                btn.visibility = View.VISIBLE
                val downloadListener = NativeAdDownloadListener(btn, adViewHolder)
                ad.setDownloadListener(downloadListener) // 注册下载监听器
                // There is one listener per holder. Binding the same holder again replaces the
                // previous entry; the dialog's dismiss removes it.
                adViewHolder.let {
                    // A second bind with the same holder overwrites the earlier listener in the
                    // shared map.
                    downloadListeners[it] = downloadListener
                }
                ad.downloadStatusController
                tip = "立即下载"
            }
            TTAdConstant.INTERACTION_TYPE_DIAL -> {
                btn.visibility = View.VISIBLE
                btn.text = "立即拨打"
                tip = "立即拨打"
            }
            else -> {
                // An unrecognised interaction type hides the button and returns early, so the
                // double-coin area keeps its own content.
                btn.visibility = View.GONE
                return
            }
        }

        // With doubleCoinsEnable 0, the double-coin area shows the ad's action label, e.g. "查看详情".
        // Its usual content is made INVISIBLE rather than GONE, so the layout does not shift.
        if (doubleCoinsEnable == 0) {
            findViewById<TextView>(R.id.doubleCoinButtonTv)!!.apply {
                visibility = View.VISIBLE
                text = tip
            }
            findViewById<LinearLayout>(R.id.doubleCoinBtnlayout)!!.apply {
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Order matters: the layout must be set before any findViewById. Text and close wiring come
     * next, then the double button and the ad request, and finally window sizing and the dismiss
     * cleanup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (DebugConfig.isDebug) {
            Log.i("NativeAdGetCoinAlert", "adType--->$adType")
        }
        // 按广告类型选择布局
        when (adType) {
            1001 -> {
                setContentView(2131427368)
            }
            1002 -> {
                setContentView(2131427369)
            }
        }

        // For coins = 50 this shows "50金币", and the next view shows "+50 " with a trailing space.
        findViewById<TextView>(R.id.getMoney)!!.text = "${coins}金币"
        findViewById<TextView>(R.id.doubleCoinCount)!!.text = buildString {
            append("+")
            append(coins)
            append(" ")
        }
        // Groups thousands in the default locale, e.g. 1234567 becomes "1,234,567".
        findViewById<TextView>(R.id.coinCount)!!.text =
            DecimalFormat("#,###").format(UserSession.coins).toString()
        // The zero check on UserSession.rate avoids dividing by zero. For example, 12345 coins at
        // 10000 per yuan gives "1.23元". Formatting uses the default locale.
        findViewById<TextView>(R.id.currentMoneyTextView)!!.text =
            (if (UserSession.coins != 0 && UserSession.rate != 0) String.format(
                "%.2f",
                UserSession.coins.toFloat() / UserSession.rate
            ) else "0") + '元'

        // 1001 and 1003 both close plainly, but 1003 also shows noticeText in getMoney. 1004
        // additionally swaps the Lottie top icon for the calendar image. For any other fromPage
        // the close button gets no listener.
        when (fromPage) {
            1001 -> {
                findViewById<ImageView>(R.id.nativeAdCloseBtn)!!.setOnClickListener {
                    closeCallback?.invoke()
                    dismiss()
                }
            }
            1002 -> {
                findViewById<ImageView>(R.id.nativeAdCloseBtn)!!.setOnClickListener {
                    closeCallback?.invoke()
                    dismiss()
                    // The page type is read after the callback and the dismiss, and an
                    // interstitial follows only on DONE_PAGE.
                    val pageType = InterstitialManager.currentPageType()
                    if (DebugConfig.isDebug) {
                        Log.i("TigerDonePageManager", "showPage--->${pageType.name}")
                    }
                    if (pageType == InterstitialManager.PageType.DONE_PAGE) {
                        InterstitialManager.showInterstitialAd(hostActivity)
                    }
                }
            }
            1004 -> {
                findViewById<ImageView>(R.id.calendarImageView)!!.visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.topIcon)!!.visibility = View.INVISIBLE
                initCloseButton()
            }
            1003 -> {
                initCloseButton()
            }
        }


        if (FeatureFlags.adEnabled) {
            // If ads are on but doubleCoinsEnable is not 1, the area stays visible with no
            // listener of its own. If ads are off, the else branch hides it.
            if (doubleCoinsEnable == 1) {
                val doubleCoinButtonLayout = findViewById<FrameLayout>(R.id.doubleCoinButtonLayout)!!
                doubleCoinButtonLayout.setOnClickListener {
                    closeCallback?.invoke()
                    this@NativeAdGetCoinAlert.dismiss()
                    doubleCoinCallback?.invoke()
                }
                // Scales from 1.0 to 1.1 over 800 ms and back, so one full pulse takes 1.6 s.
                animator = ValueAnimator.ofFloat(1f, 1.1f).also {
                    it.repeatCount = ValueAnimator.INFINITE//无限循环
                    it.repeatMode = ValueAnimator.REVERSE
                    it.duration = 800
                    it.addUpdateListener {
                        // The view is looked up again on every frame and scaled equally on both
                        // axes.
                        findViewById<FrameLayout>(R.id.doubleCoinButtonLayout)!!.scaleX =
                            (it.animatedValue as Float)
                        findViewById<FrameLayout>(R.id.doubleCoinButtonLayout)!!.scaleY =
                            (it.animatedValue as Float)
                    }
                    it.start()
                }
            }
        } else {
            findViewById<FrameLayout>(R.id.doubleCoinButtonLayout)!!.apply {
                visibility = View.GONE
            }
        }

        if (FeatureFlags.adEnabled) {
            // The screen size in pixels is divided by density to get dp, e.g. 1080 px at density
            // 3.0 gives 360.
            val incentiveVideoWidth = hostActivity.resources.displayMetrics.widthPixels
            val incentiveVideoHeight = hostActivity.resources.displayMetrics.heightPixels
            // The ad code id comes from the server config. The fallback is used both when the
            // config is null and when the key is absent.
            val adSlot = AdSlot.Builder()
                .setCodeId(
                    ServerConfig.config?.optString(
                        "tt_getcoin_native_id",
                        "YOUR_NATIVE_AD_CODE_ID"
                    ) ?: "YOUR_NATIVE_AD_CODE_ID"
                )
                .setSupportDeepLink(true)
                .setAdCount(1)
                //期望获取的广告尺寸
                .setExpressViewAcceptedSize(
                    (incentiveVideoWidth / hostActivity.resources.displayMetrics.density),
                    (incentiveVideoHeight / hostActivity.resources.displayMetrics.density)
                )
                //期望的图片尺寸
                .setImageAcceptedSize(640, 320)
                .build()
            /**
             * 步骤2：创建TTAdNative对象
             */
            val mTTAdNative = TtAdProvider.createAdNative(hostActivity)
            /**
             * 步骤3：调用loadFeedAd加载广告
             */
            mTTAdNative?.loadFeedAd(adSlot, NativeAdLoadListener(this))
        }

        /**
         * 使Dialog铺满屏幕并靠底显示
         */
        window?.setBackgroundDrawable(ColorDrawable())
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setGravity(Gravity.BOTTOM)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The edited attributes only take effect once they are assigned back to the window.
        window?.attributes = lp
        // Back presses and outside touches cannot close the dialog, so only the close button or
        // the double-coin button ends it.
        setCancelable(false)
        // Stops the infinitely repeating scale animation once the dialog goes away, and drops the
        // download listener kept for this dialog's ad, which holds its button and so the activity.
        setOnDismissListener {
            animator?.cancel()
            // Removing through the keys view also deletes the matching listeners from the shared
            // map.
            downloadListeners.keys.removeAll { it.actionButton === findViewById<Button>(R.id.nativeAdButton) }
        }
        hostActivity.playSound()

    }

    /**
     * Used by fromPage 1003 and 1004. It must run after setContentView, since it looks up getMoney
     * and the close button.
     */
    fun initCloseButton() {
        if (!noticeText.isNullOrBlank()) {
            findViewById<TextView>(R.id.getMoney)!!.text = noticeText
        }
        findViewById<ImageView>(R.id.nativeAdCloseBtn)!!.setOnClickListener {
            closeCallback?.invoke()
            this@NativeAdGetCoinAlert.dismiss()
        }
    }
}
