/*
 * Shows a full-screen native feed ad between app screens, then either closes or sends the user
 * onward. A caller starts it through startFromType, which picks a layout style from remote
 * weights, or through startWithTypes; both pass a source code and a style code as intent extras.
 * onCreate reads those extras into the companion's fromType and showType, inflates the matching
 * layout, sets up a skip countdown or a close button for the source, and requests one feed ad.
 * When bindAdView is given an ad, it fills the views and logs analytics keyed on the same two
 * codes. Sources 1001 and 1004 run a five-second skip timer whose end calls openNextPage, which
 * may send new users to login before the home screen.
 */
package com.priroto.walkerpal.common

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import lib.app.core.ad.FeatureFlags
import app.support.kit.ad.platform.tt.TtAdProvider
import app.walker.core.common.ActivityIntent
import app.walker.core.common.AdStyle
import app.support.kit.common.AppDownloadListener
import app.walker.core.common.DebugConfig
import app.support.kit.common.NativeFeedAdListener
import app.walker.core.common.UserSession
import lib.app.core.config.RemoteConfig
import base.app.core.config.ServerConfig

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.gyf.barlibrary.ImmersionBar
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.MainActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.sigmob.windad.common.SharedPreferencesUtil
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

class NativeAdInterstitialActivity:BaseActivity() {
    /**
     * fromType and showType live in the companion, so every instance shares them; onCreate
     * overwrites both, and the ad callbacks read them when they fire, not when the ad is bound.
     */
    companion object{
        // 来源: 1001 开屏补充广告, 1002 完成页广告, 1003 首页返回广告, 1004 开屏广告, 1005 TigerDoneAd
        var fromType = 1001
        // 样式: 1001 蓝色, 1002 灰色, 1003 灰色圆角
        var showType = 1001

        var sharedAdView: View? = null

        /**
         * This map is shared by all instances because it lives in the companion; each page
         * removes its own entry in onDestroy.
         */
        val downloadListeners: MutableMap<AdViewHolder, TTAppDownloadListener> = mutableMapOf()

        /**
         * Starts the page for the given source with a style picked from three remote weights; when
         * ads are disabled, no weights are read and the blue style (1001) is sent.
         */
        fun startFromType(activity: Context, type: Int) {
            val intent = ActivityIntent(activity,NativeAdInterstitialActivity::class.java)
            intent.putExtra("FLAG_NATIVE_FROM_TYPE",type)

            // This local showType shadows the companion field; only the intent extra carries the
            // choice to onCreate.
            var showType = AdStyle.Style.NATIVE_BLUE
            if (FeatureFlags.adEnabled) {
                var nativeGreyWeight = RemoteConfig.getInt("interstitial_style_native_grey_weight",10)
                var nativeBlueWeight = RemoteConfig.getInt("interstitial_style_native_blue_weight",10)
                var nativeGreyRoundWeight = RemoteConfig.getInt("interstitial_style_native_grey_round_weight",10)
                var weightsLog = StringBuilder().append("nativeGreyWeight--->").append(nativeGreyWeight).append(" nativeBlueWeight--->").append(nativeBlueWeight).append(" nativeGreyRoundWeight--->").append(nativeGreyRoundWeight).toString()
                if (  DebugConfig.isDebug ) Log.i("TigerDonePageManager",weightsLog)

                // 选出权重最大的插屏样式
                showType = AdStyle.Style.NATIVE_GREY_ROUND
                if (nativeGreyWeight > nativeBlueWeight) {
                    if (nativeGreyWeight > nativeGreyRoundWeight) {
                        showType = AdStyle.Style.NATIVE_GRAY
                    }
                } else if (nativeBlueWeight > nativeGreyRoundWeight) {
                    showType = AdStyle.Style.NATIVE_BLUE
                }

            }

            // Any other style adds no extra, and onCreate then falls back to 1001.
            when(showType) {
                AdStyle.Style.NATIVE_GREY_ROUND-> {
                    intent.putExtra("FLAG_NATIVE_SHOW_TYPE",1003)
                }
                AdStyle.Style.NATIVE_BLUE-> {
                    intent.putExtra("FLAG_NATIVE_SHOW_TYPE",1001)
                }
                AdStyle.Style.NATIVE_GRAY-> {
                    intent.putExtra("FLAG_NATIVE_SHOW_TYPE",1002)
                }
                else -> {}
            }

            activity.startActivity(intent)
        }

        /**
         * Passes both codes on as given without checking them; onCreate only inflates a layout for
         * styles 1001, 1002 and 1003.
         */
        fun startWithTypes(activity: Context,fromType: Int, showType: Int) {
            val intent = ActivityIntent(activity,NativeAdInterstitialActivity::class.java)
            intent.putExtra("FLAG_NATIVE_FROM_TYPE",fromType)
            intent.putExtra("FLAG_NATIVE_SHOW_TYPE",showType)
            activity.startActivity(intent)

        }
    }

    /**
     * Holds the views that bindAdView fills. titleView, descView and actionButton must be set
     * before binding because they are dereferenced with !!, while icon may stay null.
     */
    open class AdViewHolder {
        var icon: ImageView?= null
        var actionButton:Button?= null
        var titleView:TextView?=null
        var descView:TextView?=null
    }

    /**
     * Action codes map to sources in onCreate: 0 for 1001, 4 for 1004, 1 for 1002, 3 for 1003 and
     * 2 for 1005. Codes 0 and 4 cancel the skip timer first, so its onFinish cannot run
     * openNextPage again after the click. Any other code throws. target must be this activity,
     * since every branch casts it.
     */
    class ActionClickListener constructor(val action:Int,val target:Any):View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                0 -> {
                    (target as NativeAdInterstitialActivity).skipTimer.cancel()
                    target.openNextPage()
                }
                1 -> {
                    (target as NativeAdInterstitialActivity).finish()
                }
                2 -> {
                    (target as NativeAdInterstitialActivity).finish()
                }
                3 -> {
                    (target as NativeAdInterstitialActivity).finish()
                }
                4 -> {
                    (target as NativeAdInterstitialActivity).skipTimer.cancel()
                    target.finish()
                }
                else -> throw NullPointerException()
            }
        }
    }
    /**
     * Updates the skip label on each tick and moves on to the next page when the time runs out.
     */
    class SkipCountDownTimer(private val activity: NativeAdInterstitialActivity, millisInFuture:Long, countDownInterval:Long):
        CountDownTimer(millisInFuture, countDownInterval){
        override fun onTick(millisUntilFinished: Long) {

            activity.findViewById<TextView>(R.id.nativeSkip).apply {
                // The label shows whole seconds rounded up: 4999 ms gives 4+1 = 5 and 950 ms gives
                // 0+1 = 1, so it counts from 5 down to 1.
                text = StringBuilder().append(millisUntilFinished/1000+1).append("  跳过").toString()
            }
        }
        /**
         * Runs for every source whose timer was started, including 1004, whose skip click only
         * finishes the page.
         */
        override fun onFinish() {
            activity.openNextPage()
        }
    }

    /**
     * These style-specific holders add the ad's main image or frame view; bindAdView uses only the
     * fields of the base holder.
     */
    class PictureAdViewHolder:AdViewHolder() {
        var imageView: ImageView?=null
    }
    class BlueAdViewHolder:AdViewHolder() {
        var imageView: ImageView?=null
    }
    class FrameAdViewHolder:AdViewHolder() {
        var frameView: FrameLayout?=null
    }
    class GreyAdViewHolder:AdViewHolder() {
        var imageView: ImageView?=null
    }
    class GreyRoundAdViewHolder:AdViewHolder() {
        var imageView: ImageView?=null
    }
    /**
     * Runs for 4999 ms with 100 ms ticks. It is created with the activity but started only in
     * onCreate for sources 1001 and 1004, and it is cancelled in onDestroy.
     */
    val skipTimer = SkipCountDownTimer(this,4999,100)
    /**
     * Copy of the "showLoginFlag" preference, read in onCreate. A value of 0 lets openNextPage
     * send a new user to login once; that method then stores -1.
     */
    var loginFlag = 0

    /**
     * Registers the ad for impressions and clicks on convertView, fills in the title, description
     * and icon, and sets up the action button by interaction type. convertView must be a ViewGroup
     * because it is cast to one.
     */
    fun bindAdView(convertView:View,holder: AdViewHolder, ad: TTFeedAd) {
        val views = mutableListOf<View>().apply {
            add(convertView)
        }
        // The extra click targets are looked up in this activity's layout, not inside convertView,
        // and may be null when a layout lacks an id; the list type allows for that.
        val clickViews = mutableListOf<View?>().apply {
            add(holder.actionButton)
            add(findViewById(R.id.iv_listitem_icon))
            add(findViewById(R.id.topLayout))
            add(findViewById(R.id.bottomLayout))
            add(findViewById(R.id.tv_listitem_ad_title))
            add(findViewById(R.id.tv_listitem_ad_desc))

        }

        ad.registerViewForInteraction(convertView as ViewGroup,
            views,clickViews, object : TTNativeAd.AdInteractionListener {
                // Logs one impression event per source and one per style; sources 1004 and 1005
                // log no source event. For the done page (1002) it also increments a stored show
                // count and saves the show time in the default MMKV store.
                override fun onAdShow(ad: TTNativeAd) {
                    when(fromType) {
                        1001->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"SplashActivity", "NativeBackupAdSuccess")
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"SplashActivity", "AdViewed")
                        }
                        1002->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"DonePageAd", "NativeBackupAdSuccess")
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"DonePageAd", "AdViewed")
                            val mmkv = MMKV.defaultMMKV()
                            mmkv.putInt("MMKV_DONEPAGE_AD_SHOW_COUNT",mmkv.getInt("MMKV_DONEPAGE_AD_SHOW_COUNT",0)+1)
                            mmkv.putLong("MMVK_DONEPAGE_AD_LAST_SHOW_TIME",System.currentTimeMillis())
                        }
                        1003->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"HomeBackAd", "NativeBackupAdSuccess")
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"HomeBackAd", "AdViewed")
                        }
                    }
                    when(showType) {
                        1001->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"InterstitialStyleClickRate","BlueViewed")
                        }
                        1002->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"InterstitialStyleClickRate","GreyViewed")
                        }
                        1003->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"InterstitialStyleClickRate","GreyRoundViewed")
                        }
                    }
                }

                // Logs the same events as onAdClicked, so either click callback counts as a click
                // for the source and the style.
                override fun onAdCreativeClick(view: View, ad: TTNativeAd) {
                    when(fromType) {
                        1001->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"SplashActivity", "NativeBackupAdClicked")
                        }
                        1002->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"DonePageAd", "NativeBackupAdClicked")
                        }
                        1003->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"HomeBackAd", "NativeBackupAdClicked")
                        }
                    }
                    when(showType) {
                        1001->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"InterstitialStyleClickRate","BlueClicked")
                        }
                        1002->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"InterstitialStyleClickRate","GreyClicked")
                        }
                        1003->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"InterstitialStyleClickRate","GreyRoundClicked")
                        }
                    }
                }

                override fun onAdClicked(view: View, ad: TTNativeAd) {
                    when(fromType) {
                        1001->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"SplashActivity", "NativeBackupAdClicked")
                        }
                        1002->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"DonePageAd", "NativeBackupAdClicked")
                        }
                        1003->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"HomeBackAd", "NativeBackupAdClicked")
                        }
                    }
                    when(showType) {
                        1001->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"InterstitialStyleClickRate","BlueClicked")
                        }
                        1002->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"InterstitialStyleClickRate","GreyClicked")
                        }
                        1003->{
                            MobclickAgent.onEvent(this@NativeAdInterstitialActivity,"InterstitialStyleClickRate","GreyRoundClicked")
                        }
                    }
                }
            })

        holder.titleView!!.text = ad.title
        holder.descView!!.text = ad.description
        val icon = ad.icon
        // Loaded only when the SDK marks the image valid and the holder has an icon view. The
        // image is cropped to a circle and kept out of both Glide caches, so it is never reused
        // from cache.
        icon?.also {
            if(it.isValid && holder.icon != null) {
                val options = RequestOptions.circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                Glide.with(this@NativeAdInterstitialActivity)
                    .load(it.imageUrl)
                    .apply(options)
                    .into(holder.icon!!)
            }
        }

        val actionButton = holder.actionButton
        when (ad.interactionType) {
            // Download ads need the activity to launch the download and a listener that updates
            // the button. The listener is also stored in the shared map so that onDestroy can drop
            // it.
            TTAdConstant.INTERACTION_TYPE_DOWNLOAD -> { //下载
                ad.setActivityForDownloadApp(this)
                actionButton!!.setVisibility(View.VISIBLE)
                //注册listener
                val listener = AppDownloadListener(actionButton,holder)
                ad.setDownloadListener(listener)
                // The map is keyed by holder, so binding the same holder again replaces its
                // listener; onDestroy removes it.
                downloadListeners[holder] = listener
                ad.downloadStatusController

            }
            TTAdConstant.INTERACTION_TYPE_DIAL -> { //拨打电话
                actionButton!!.setVisibility(View.VISIBLE)
                actionButton.setText("立即拨打")

            }
            TTAdConstant.INTERACTION_TYPE_LANDING_PAGE, TTAdConstant.INTERACTION_TYPE_BROWSER -> { //浏览器打开
                actionButton!!.setVisibility(View.VISIBLE)
                actionButton.setText("查看详情")

            }
            else -> {
                actionButton!!.setVisibility(View.GONE)
                showToast(this@NativeAdInterstitialActivity, "交互类型异常")
            }
        }

    }

    /**
     * Leaves the page; for source 1001 it first makes splashView visible. The page then goes to
     * home, unless login before home is switched on remotely, the user is logged out, counts as a
     * new user and loginFlag is still 0.
     */
    fun openNextPage() {
        if (fromType == 1001) findViewById<ImageView>(R.id.splashView).visibility = View.VISIBLE
        if (RemoteConfig.getInt("login_before_home",-1) == 1 && !UserSession.isLoggedIn()) {
            val mmkv = MMKV.mmkvWithID(
                "WalkerPalInterProcessKV",
                MMKV.MULTI_PROCESS_MODE
            )
            // A missing first-launch time defaults to now, so the elapsed time is 0 and the user
            // counts as new.
            val firstLaunchTime = mmkv.getLong(
                "MMKV_FIRST_LAUNCH_APP_TIME",
                System.currentTimeMillis()
            )
            val dayCountNewUser = RemoteConfig.getInt("new_user_days_count",7)
            val dayCountMdUser = RemoteConfig.getInt("middle_user_days_count",14)


            // With the defaults of 7 and 14 days, the limits are 7*24*60*60*1000 = 604,800,000 ms
            // and 1,209,600,000 ms. Only "NewUser" changes the route; middle and old users fall
            // through to home like everyone else.
            val userType = if (System.currentTimeMillis() - firstLaunchTime <= dayCountNewUser * 24 * 60 * 60 * 1000L) {
                "NewUser"
            }else if (System.currentTimeMillis() - firstLaunchTime <= dayCountMdUser * 24 * 60 * 60 * 1000L) {
                "MiddleUser"
            }else
                "OldUser"
            if (userType == "NewUser" && loginFlag == 0) {
                val sp = SharedPreferencesUtil.getSharedPreferences(this, "user")
                // commit writes synchronously, so the -1 is stored before the next page starts.
                sp.edit().putInt("showLoginFlag",-1).commit()
                // UserSession is checked again here, so a login completed since the check above
                // leads to home instead of the login chooser.
                val intent = ActivityIntent(this@NativeAdInterstitialActivity,if (UserSession.isLoggedIn()) MainActivity::class.java else LoginPathChooseActivity::class.java)
                startActivity(intent)
                finish()
                return
            }
        }
        val intent = ActivityIntent(this@NativeAdInterstitialActivity,MainActivity::class.java)
        startActivity(intent)
        this@NativeAdInterstitialActivity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Written to the shared companion fields so that the callbacks in bindAdView and
        // openNextPage see this page's codes; both default to 1001.
        fromType = intent.getIntExtra("FLAG_NATIVE_FROM_TYPE", 1001)
        showType = intent.getIntExtra("FLAG_NATIVE_SHOW_TYPE", 1001)
        // Any other style code inflates no layout, while the findViewById calls below expect one
        // of these three layouts.
        when(showType) {
            1001->{
                setContentView(R.layout.activity_native_ad_interstitial)
            }
            1002->{
                setContentView(R.layout.activity_native_ad_interstitial_grey)
            }
            1003->{
                setContentView(R.layout.activity_native_ad_interstitial_grey_round)
            }
        }
        val sp = SharedPreferencesUtil.getSharedPreferences(this, "user")
        loginFlag = sp.getInt("showLoginFlag",0)

        // Sources 1001 and 1004 show a skip label with the countdown and no close button; 1002,
        // 1003 and 1005 show a close button and no countdown. Only 1004 logs no chance event.
        when (fromType) {
            1001 -> {
                MobclickAgent.onEvent(
                    this,
                    "SplashActivity",
                    "NativeBackupChance"
                )
                findViewById<ImageView>(R.id.nativeAdCloseBtn).visibility = View.GONE
                findViewById<TextView>(R.id.nativeSkip).apply {
                    visibility = View.VISIBLE
                    skipTimer.start()
                    setOnClickListener(ActionClickListener(0,this@NativeAdInterstitialActivity))
                }
            }
            1004 -> {
                findViewById<ImageView>(R.id.nativeAdCloseBtn).visibility = View.GONE
                findViewById<TextView>(R.id.nativeSkip).apply {
                    visibility = View.VISIBLE
                    skipTimer.start()
                    setOnClickListener(ActionClickListener(4,this@NativeAdInterstitialActivity))
                }
            }
            1002 -> {
                MobclickAgent.onEvent(
                    this,
                    "DonePageAd",
                    "NativeBackupChance"
                )
                findViewById<ImageView>(R.id.nativeAdCloseBtn).apply {
                    visibility = View.VISIBLE
                    setOnClickListener(ActionClickListener(1,this@NativeAdInterstitialActivity))
                }
                findViewById<TextView>(R.id.nativeSkip).visibility = View.GONE
            }
            1003 -> {
                MobclickAgent.onEvent(
                    this,
                    "HomeBackAd",
                    "NativeBackupChance"
                )
                findViewById<ImageView>(R.id.nativeAdCloseBtn).apply {
                    visibility = View.VISIBLE
                    setOnClickListener(ActionClickListener(3,this@NativeAdInterstitialActivity))
                }
                findViewById<TextView>(R.id.nativeSkip).visibility = View.GONE
            }
            1005 -> {
                MobclickAgent.onEvent(
                    this,
                    "TigerDoneAd",
                    "NativeBackupChance"
                )
                findViewById<ImageView>(R.id.nativeAdCloseBtn).apply {
                    visibility = View.VISIBLE
                    setOnClickListener(ActionClickListener(2,this@NativeAdInterstitialActivity))
                }
                findViewById<TextView>(R.id.nativeSkip).visibility = View.GONE
            }
        }


        // Requests one feed ad sized to the whole screen in dp; for example, 1080 px at a density
        // of 3.0 gives a width of 360 dp.
        if (FeatureFlags.adEnabled) {
            var metrics = resources.displayMetrics
            // The code id comes from the server config; when the config is null or lacks the key,
            // the literal default is used.
            val adSlot = AdSlot.Builder()
                .setCodeId(ServerConfig.config?.optString("tt_interstitial_native_id","YOUR_TT_NATIVE_CODE_ID") ?: "YOUR_TT_NATIVE_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(
                    metrics.widthPixels / metrics.density,
                    metrics.heightPixels / metrics.density
                ) // set expect in dp
                .setImageAcceptedSize(640, 320)
                .build();
            // A null provider means no request is made, so the page is left to its timer or close
            // button.
            TtAdProvider.createAdNative(this)?.loadFeedAd(adSlot,NativeFeedAdListener(this))
        }else {
            // Without ads the page leaves at once, except for source 1004, which waits for its
            // running timer to call openNextPage.
            when (fromType) {
                1001 -> {
                    skipTimer.cancel()
                    openNextPage()
                }
                1002, 1003, 1005 -> {
                    finish()
                }
            }
        }


    }

    /**
     * Sets up the status bar for this page through ImmersionBar.
     */
    override fun initStatusBar() {
        ImmersionBar.with(this).init();

    }

    /**
     * super is not called, so Back does nothing for sources 1001 and 1004; the other sources just
     * close.
     */
    override fun onBackPressed() {
        when (fromType) {
            1002, 1003, 1005 -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops a pending onFinish from calling openNextPage after the page is gone.
        skipTimer.cancel()
        // The download listener kept for this page's ad holds its button and so the page.
        downloadListeners.keys.removeAll { it.actionButton === findViewById<Button>(R.id.nativeAdButton) }
        super.onDestroy()
    }

}
