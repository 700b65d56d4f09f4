/*
 * Shows the dialog that congratulates the player on passing an idiom level. onCreate fills a
 * three-column grid with the given idioms, sets the level progress bar, and places a marker for
 * the next red-packet level. It also starts a pulsing animation on the next-level button and
 * requests an ad for a placement chosen by how long ago the app was first launched. The alert
 * passes itself to the feed and express ad listeners, and bindAd fills a native feed ad into a
 * view holder. While the dialog is attached to the window, it listens on EventBus for red-packet
 * events and moves the marker forward.
 */
package com.priroto.walkerpal.modules.idiom.alert

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.priroto.chengyu.alert.IdiomGridAdapter
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import lib.app.core.ad.FeatureFlags
import app.core.lib.ads.loader.AdManager2
import app.support.kit.ad.platform.tt.TtAdProvider
import walk.app.core.common.ItemClickListener
import app.walker.core.common.DebugConfig
import lib.app.core.config.RemoteConfig
import base.app.core.config.ServerConfig
import app.shared.common.base.callback.ExpressAdListener
import lib.app.main.modules.idiom.pass.IdiomPassDownloadListener
import lib.app.main.modules.idiom.pass.IdiomPassFeedAdListener
import lib.app.shared.event.RedOperateEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * totalLevelCount is a divisor in every progress and marker calculation, so it must be non-zero.
 * nextRedLevelCount is a var because onRedOperateEvent advances it.
 */
class IdiomPassAlert(
    private var activity: Activity,
    private val data: List<String>,
    private val currentLevelCount: Int,
    private var nextRedLevelCount: Int,
    private val totalLevelCount: Int,
    private val hasRedChance:Boolean
) : BaseAlert(activity) {

    /**
     * Receives the adapter position of the tapped idiom cell.
     */
    var onItemClick: ((Int) -> Unit)? = null
    /**
     * Both the close button and the next-level button call this before they cancel the animator
     * and dismiss the dialog.
     */
    var onDismiss: (() -> Unit)? = null

    lateinit var idiomGridAdapter: IdiomGridAdapter

    var adView: View? = null

    private var scaleAnimator: ValueAnimator? = null

    /**
     * Holds one of three CHENGYU placement keys. onCreate picks the key, and the key decides both
     * the ad platform lookup and the key passed to AdManager2.loadAd.
     */
    private var adPlacement: String = ""

    /**
     * bindAd reads only these four base fields. Each subclass adds one more view for a different
     * ad layout.
     */
    open class ViewHolder {
        var imageView: ImageView? = null
        var actionButton: Button? = null
        var titleView: TextView? = null
        var descriptionView: TextView? = null
    }

    class FrameViewHolder : ViewHolder() {
        var frameContainer: FrameLayout? = null
    }

    class PictureHolder : ViewHolder() {
        var pictureView: ImageView? = null
    }

    class BannerHolder : ViewHolder() {
        var bannerView: ImageView? = null
    }

    class PosterHolder : ViewHolder() {
        var posterView: ImageView? = null
    }

    class IconHolder : ViewHolder() {
        var iconView: ImageView? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_idiom_passrates)

        // 按用户类型选择成语广告位
        val firstLaunchTime = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE).getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
        // Both thresholds come from remote config and default to 7 and 14 days.
        val NEW_USER_DAYS = RemoteConfig.getInt("new_user_days_count",7)
        val MIDDLE_USER_DAYS = RemoteConfig.getInt("middle_user_days_count",14)
        // Uses the time since first launch. With the default thresholds, 3 days gives NewUser, 10
        // days gives MiddleUser and 20 days gives OldUser. If no first-launch time is stored, the
        // default is the current time, so the elapsed time is 0 and the user counts as NewUser.
        val userType =
            when {
                System.currentTimeMillis() - firstLaunchTime <= NEW_USER_DAYS * 24 * 60 * 60 * 1000L -> "NewUser"
                System.currentTimeMillis() - firstLaunchTime <= MIDDLE_USER_DAYS * 24 * 60 * 60 * 1000L -> "MiddleUser"
                else -> "OldUser"
            }
        adPlacement = when (userType) {
            "NewUser" -> "AD_PLACEMENT_CHENGYU_NEW"
            "MiddleUser" -> "AD_PLACEMENT_CHENGYU_MIDDLE"
            else -> "AD_PLACEMENT_CHENGYU_OLD"
        }

        // The grid setup is posted so that it runs after layout. recycler.width, which is passed
        // to IdiomGridAdapter, is then the measured width and not 0.
        findViewById<RecyclerView>(R.id.idiomGrid)!!.post {
            // Scrolling is disabled in both directions, so every cell must fit in the grid's
            // laid-out area.
            findViewById<RecyclerView>(R.id.idiomGrid)!!.layoutManager = object : GridLayoutManager(context, 3) {
                override fun canScrollVertically(): Boolean = false
                override fun canScrollHorizontally(): Boolean = false
            }

            findViewById<RecyclerView>(R.id.idiomGrid)!!.let { recycler ->
                idiomGridAdapter = IdiomGridAdapter(data, recycler.width).apply {
                    itemClickListener = object : ItemClickListener {
                        override fun onItemClick(position:Int, itemView: View) {
                           this@IdiomPassAlert.onItemClick?.invoke(position)
                        }
                    }
                }
            }
            findViewById<RecyclerView>(R.id.idiomGrid)!!.adapter = idiomGridAdapter

            findViewById<FrameLayout>(R.id.adContainer)?.let {
                // The ad branch runs only when the ad container exists in the layout.
                if (FeatureFlags.adEnabled) {

                    //广告
                    if (AdManager2.getPlatform(adPlacement) == "TT") {

                        // Requests one ad with a 640x320 image. The code id comes from server
                        // config, and the literal fallback is used when the config object is null
                        // or the key is missing.
                        val slot = AdSlot.Builder()
                            .setCodeId(
                                ServerConfig.config?.optString(
                                    "tt_getcoin_native_id","YOUR_TT_NATIVE_CODE_ID"
                                ) ?: "YOUR_TT_NATIVE_CODE_ID")
                            .setSupportDeepLink(true) // 支持deeplink
                            .setAdCount(1) // 请求广告数量
                            .setImageAcceptedSize(640, 320) // 广告图片尺寸
                            .build()
                        // 获取TTAdNative并加载信息流广告
                        val adLoader = TtAdProvider.createAdNative(this@IdiomPassAlert.context)
                        // If no ad loader can be created, no request is made and the container
                        // stays empty.
                        if (adLoader != null) {
                            adLoader.loadFeedAd(slot, IdiomPassFeedAdListener(this@IdiomPassAlert))
                        }
                    }else {

                        val firstLaunchTime = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE).getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
                        val NEW_USER_DAYS = RemoteConfig.getInt("new_user_days_count",7)
                        val MIDDLE_USER_DAYS = RemoteConfig.getInt("middle_user_days_count",14)
                        val userType =
                            when {
                                System.currentTimeMillis() - firstLaunchTime <= NEW_USER_DAYS * 24 * 60 * 60 * 1000L -> "NewUser"
                                System.currentTimeMillis() - firstLaunchTime <= MIDDLE_USER_DAYS * 24 * 60 * 60 * 1000L -> "MiddleUser"
                                else -> "OldUser"
                            }
                        // Overwrites the field chosen earlier with the same CHENGYU placement.
                        adPlacement = when (userType) {
                            "NewUser" ->  "AD_PLACEMENT_CHENGYU_NEW"
                            "MiddleUser" -> "AD_PLACEMENT_CHENGYU_MIDDLE"
                            else -> "AD_PLACEMENT_CHENGYU_OLD"
                        }
                        // Any platform other than TT goes through AdManager2, with the alert
                        // wrapped in an ExpressAdListener and the activity for display.
                        AdManager2.loadAd(adPlacement, ExpressAdListener(this@IdiomPassAlert), activity)

                    }
                }else{
                    // INVISIBLE hides the container but keeps its space, so the rest of the dialog
                    // layout does not shift when ads are off.
                    with(findViewById<FrameLayout>(R.id.idiomPassContainer)!!){
                        this.visibility = View.INVISIBLE
                    }
                }
            }
        }

        findViewById<ProgressBar>(R.id.idiomProgressView)!!.apply {
            // Integer division truncates. For example, 7 of 30 levels gives 700 / 30 = 23.
            val progress = currentLevelCount * 100 / totalLevelCount
            this.progress = progress
        }

        findViewById<TextView>(R.id.totalLevel)!!.text = "第${totalLevelCount}关"

        // Hides the total-level label once progress reaches 90%, for example 27 of 30 levels. At
        // that point the label would sit at the far end of the bar, near the progress marker.
        if (currentLevelCount * 100 / totalLevelCount >=90) {

            findViewById<TextView>(R.id.totalLevel)!!.apply {
                this.visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.currentPassLevel)!!.apply {
            this.text = "恭喜通过第${currentLevelCount}关"
        }

        findViewById<ImageView>(R.id.close)!!.setOnClickListener {
            onDismiss?.invoke()
            scaleAnimator?.cancel()
            dismiss()
        }


        // Shows the number of levels left only when a red packet is still available and still
        // ahead. For example, next 25 and current 23 shows "2". Otherwise the sentence becomes
        // "unlock a new red packet" or "today's red packets are all claimed", and the number and
        // trailing text are cleared.
        if (hasRedChance && nextRedLevelCount  - currentLevelCount > 0) {

            findViewById<TextView>(R.id.nextRedInterval)!!.apply {
                this.text = (nextRedLevelCount - currentLevelCount).toString()
            }
        }else{

            findViewById<TextView>(R.id.nextRedBefore)!!.apply {
                this.text =  if (hasRedChance) "可解锁新红包"  else "今日红包已领完"
            }
            findViewById<TextView>(R.id.nextRedInterval)!!.apply {
                this.text = ""
            }
            findViewById<TextView>(R.id.nextRedAfter)!!.apply {
                this.text = ""
            }
        }

        // Posted so that the progress bar has its measured width before the markers are
        // positioned.
        findViewById<ProgressBar>(R.id.idiomProgressView)!!.post {
            findViewById<TextView>(R.id.nextRedLevel)!!.apply {

                // This cast requires the label's parent to be a FrameLayout. The image's parent
                // below must be a RelativeLayout, or the cast throws.
                val params = this.layoutParams as FrameLayout.LayoutParams
                // 总宽度
                val totalWidth = this@IdiomPassAlert.findViewById<ProgressBar>(R.id.idiomProgressView)!!.width
                // 按下一个红包关卡占总关卡的比例计算偏移
                val xMargin = totalWidth * nextRedLevelCount / totalLevelCount
                // With a 600px bar, next level 20 and 50 total levels, the margin is 600 * 20 / 50
                // = 240px. Integer math truncates any fraction.
                params.leftMargin = xMargin
                this.layoutParams = params

                this.text = "第${nextRedLevelCount}关"
            }

            findViewById<ImageView>(R.id.nextIdiomPositionImg)!!.apply {

                val params = this.layoutParams as RelativeLayout.LayoutParams
                // 总宽度
                val totalWidth = this@IdiomPassAlert.findViewById<ProgressBar>(R.id.idiomProgressView)!!.width
                // 按下一个红包关卡占总关卡的比例计算偏移
                val imgWidth = totalWidth * nextRedLevelCount / totalLevelCount
                params.leftMargin = imgWidth
                this.layoutParams = params

            }

        }

        // Behaves the same as the close button: it notifies, stops the pulse animation, and
        // dismisses.
        findViewById<ImageView>(R.id.nextLevelBtn)!!.setOnClickListener {
            onDismiss?.invoke()
            scaleAnimator?.cancel()
            dismiss()

        }

        // Scales the button from 1.0 to 1.1 and back, 800 ms each way, forever. It only stops when
        // one of the two buttons cancels it.
        scaleAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 800
            addUpdateListener { animation ->
                findViewById<ImageView>(R.id.nextLevelBtn)!!.apply {
                    scaleX = animation.animatedValue as Float
                    scaleY = animation.animatedValue as Float
                }
            }
        }
        scaleAnimator?.start()
    }

    /**
     * convertView must be a ViewGroup because it is cast for registration. titleView,
     * descriptionView and, for the handled interaction types, actionButton must all be non-null.
     * The DebugConfig.log calls mark progress through the steps.
     */
    fun bindAd(convertView: View, adViewHolder: ViewHolder, ad: TTFeedAd) {
        val clickViews: MutableList<View> = ArrayList()
        // The whole ad view counts as a normal click area, while the action button is registered
        // separately as the creative click area.
        clickViews.add(convertView)
        DebugConfig.log("IdiomPassAlert", "1")
        // actionButton作为创意点击区域
        val interactionViews: MutableList<View?> = ArrayList()
        interactionViews.add(adViewHolder.actionButton)
        DebugConfig.log("IdiomPassAlert", "2")
        // 将可交互的View注册到TTFeedAd对象上，用于监听交互事件
        // 交互事件的回调通过传入的AdInteractionListener来设置
        ad.registerViewForInteraction(
            convertView as ViewGroup,
            clickViews,
            interactionViews,
            object : TTNativeAd.AdInteractionListener {
                // A normal click and a creative click report the same analytics event, and only
                // the debug log tells them apart.
                override fun onAdClicked(view: View, ad: TTNativeAd) {
                    MobclickAgent.onEvent(context, "IdiomPassAlert", "NativeBackupAdClicked")
                    if (DebugConfig.isDebug) Log.i("IdiomPassAlert", "onAdClicked")
                }

                override fun onAdCreativeClick(view: View, ad: TTNativeAd) {
                    MobclickAgent.onEvent(context, "IdiomPassAlert", "NativeBackupAdClicked")
                    if (DebugConfig.isDebug) Log.i("IdiomPassAlert", "onAdCreativeClick")
                }

                // Each impression sends two analytics events: a success event for the native ad
                // and a viewed event.
                override fun onAdShow(ad: TTNativeAd) {
                    MobclickAgent.onEvent(context, "IdiomPassAlert", "NativeBackupAdSuccess")
                    MobclickAgent.onEvent(context, "IdiomPassAlert", "AdViewed")
                    if (DebugConfig.isDebug) Log.i("IdiomPassAlert", "onAdShow")
                }
            })
        DebugConfig.log("IdiomPassAlert", "3")
        adViewHolder.titleView!!.text = ad.title
        adViewHolder.descriptionView!!.text = ad.description
        DebugConfig.log("IdiomPassAlert", "4")

        //展示ICON图标
        val icon = ad.icon
        // The icon is loaded only when the ad supplies a valid one. It is circle-cropped, and both
        // the disk and memory caches are skipped.
        if (icon != null && icon.isValid) {
            val requestOptions =
                com.bumptech.glide.request.RequestOptions.circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
            Glide.with(context)
                .load(icon.imageUrl)
                .apply(requestOptions)
                .into(adViewHolder.imageView!!)
        }
        DebugConfig.log("IdiomPassAlert", "5")
        // 根据交互类型设置actionButton
        val actionButton = adViewHolder.actionButton
        // The action button's visibility and text are set for every interaction type. The else
        // branch hides the button so that a reused holder keeps no stale button.
        when (ad.interactionType) {
            2, 3 -> {
                // 网页广告显示actionButton，告知用户可去点击
                actionButton!!.visibility = View.VISIBLE
                actionButton.text = "查看详情"
            }
            // Download ads need the hosting activity for the download flow. The listener receives
            // the button and holder so it can update them, and the map keeps one listener per
            // holder, so binding the same holder again replaces the old entry.
            4 -> {
                // 显示下载按钮
                ad.setActivityForDownloadApp(activity)
                actionButton!!.visibility = View.VISIBLE

                // 注册下载状态监听器
                val downloadListener = IdiomPassDownloadListener(this, actionButton, adViewHolder)
                ad.setDownloadListener(downloadListener)

                // 保存监听器引用
                downloadListeners[adViewHolder] = downloadListener

                // 获取下载状态控制器
                ad.downloadStatusController
            }
            5 -> {
                // 显示拨号按钮
                actionButton!!.visibility = View.VISIBLE
                actionButton.text = "立即拨打"
            }
            else -> {
                // 其他交互类型，隐藏按钮
                actionButton!!.visibility = View.GONE
            }
        }
        DebugConfig.log("IdiomPassAlert", "6")
    }

    // 下载监听器映射表，按广告ViewHolder保存对应的监听器
    private val downloadListeners = mutableMapOf<ViewHolder, TTAppDownloadListener>()

    /**
     * Delivered on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRedOperateEvent(event: RedOperateEvent) {
        if (DebugConfig.isDebug) Log.i("LoginLog", "LoginPathChooseActivity onLoginEvent() 这一步很重要")
        // When a red packet is opened, the next target moves forward by the configured step, which
        // defaults to 5. For example, 20 becomes 25, the interval text shows 5, and both markers
        // are repositioned with the same width * level / total formula.
        if (event.isOpened)
        {
            findViewById<TextView>(R.id.nextRedInterval)!!.apply {
                this.text = (RemoteConfig.getInt("chengyu_redpocket_levels",5)).toString()
            }

            nextRedLevelCount += (RemoteConfig.getInt("chengyu_redpocket_levels",5))

            //更新位置
            findViewById<TextView>(R.id.nextRedLevel)!!.apply {

                val params = this.layoutParams as FrameLayout.LayoutParams
                // 总宽度
                val totalWidth = this@IdiomPassAlert.findViewById<ProgressBar>(R.id.idiomProgressView)!!.width
                // 按下一个红包关卡占总关卡的比例计算偏移
                val xMargin = totalWidth * nextRedLevelCount / totalLevelCount
                params.leftMargin = xMargin
                this.layoutParams = params

                this.text = "第${nextRedLevelCount}关"
            }

            findViewById<ImageView>(R.id.nextIdiomPositionImg)!!.apply {

                val params = this.layoutParams as RelativeLayout.LayoutParams
                // 总宽度
                val totalWidth = this@IdiomPassAlert.findViewById<ProgressBar>(R.id.idiomProgressView)!!.width
                // 按下一个红包关卡占总关卡的比例计算偏移
                val imgWidth = totalWidth * nextRedLevelCount / totalLevelCount
                params.leftMargin = imgWidth
                this.layoutParams = params

            }
        }
    }

    /**
     * Registration is paired with unregistration on detach, so events reach the alert only while
     * it is attached to a window.
     */
    override fun onAttachedToWindow() {
        EventBus.getDefault().register(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    companion object {
        const val INITIAL_VALUE = 0
    }

}
