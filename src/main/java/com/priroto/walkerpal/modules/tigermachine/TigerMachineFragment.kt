/*
 * Runs a slot-machine lottery page with four reward boxes. Each load comes from onResume, or from
 * setUserVisibleHint once resumed; it asks signed-in users whether the lucky draw is open, fetches
 * tiger info and, with ads enabled, loads a page ad. The tiger info reply then sets the draw
 * button's state and listener, fills boxList and the four box views with BoxClickListener
 * instances and a progress bar, and starts a scrolling winner list once per view. The companion
 * functions take the fragment as an argument and use its walkerApi, boxList, userId, activity and
 * views. onAttach must run before anything calls activityOf, and view updates rely on the view
 * still existing.
 */
package com.priroto.walkerpal.modules.tigermachine

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.walker.core.modules.tiger.BoxRewardCallback
import app.walker.core.modules.tiger.DoubleCoinsCallback
import app.shared.common.base.callback.ExpressAdListener
import app.walker.core.modules.tiger.TTInterstitialCallback
import app.walker.core.modules.tiger.RewardVideoCallback
import app.walker.core.modules.tiger.DrawButtonListener
import app.walker.core.modules.tiger.WatchVideoListener
import app.walker.core.modules.tiger.LuckyDrawOpenCallback
import app.walker.core.modules.tiger.data.TigerBox
import app.walker.core.modules.luckydraw.data.JoinUser
import app.walker.core.common.DebugConfig
import app.walker.core.common.ActivityIntent
import app.walker.core.common.AdStyle
import app.walker.core.common.UserSession
import lib.app.core.ad.FeatureFlags
import app.core.lib.ads.loader.AdManager2
import app.walker.core.ad.fullscreen.FullScreenVideoListener
import app.walker.core.ad.fullscreen.FullScreenVideoManager
import app.walker.core.ad.interstitial.InterstitialAd
import app.walker.core.ad.interstitial.InterstitialShowListener
import app.walker.core.ad.interstitial.AdManager
import app.walker.core.ad.reward.RewardVideoManager
import lib.app.core.config.RemoteConfig
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import app.walker.core.network.WalkerApi
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit

import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication
import com.priroto.walkerpal.common.NativeAdGetCoinAlert
import com.priroto.walkerpal.common.NativeAdInterstitialActivity
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.common.view.VerticalScrollTextView
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.luckydraw.data.LuckyDrawJoinUserAdapter
import com.priroto.walkerpal.modules.tigermachine.alert.TigerGetChanceAlert
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.fragment_tiger_machine.*

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import org.json.JSONObject

class TigerMachineFragment : Fragment() {


    companion object {
        /**
         * Starting value for the counters that the tiger info reply fills; until a reply arrives
         * they all read as zero.
         */
        const val DEFAULT_VALUE = 0

        /**
         * Does nothing for a signed-out user. Otherwise it logs a box-open analytics event and
         * sends the box id to getBoxReward, and BoxRewardCallback receives the reply together with
         * the fragment. BoxClickListener calls this for odd types with boxList[index].id.
         */
        @JvmStatic
        fun openBox(fragment: TigerMachineFragment, boxId: Int) {
            if (UserSession.isLoggedIn()) {
                MobclickAgent.onEvent(WPApplication.context, "Tiger", "BoxOpen")
                fragment.walkerApi.getBoxReward(UserSession.authorization(), boxId, ApiParams.commonParams())
                        .enqueue(BoxRewardCallback(fragment, "getBoxReward"))
            }
        }

        //将次数映射为宝箱位置
        @JvmStatic
        fun boxIndexOf(fragment: TigerMachineFragment, number: Int): Int {
            // Only the counts 0, 5, 10 and 15 have their own slot: 5 gives 0, 10 gives 1, 15 gives
            // 2 and 0 gives 3, so a count of 0 maps to the last box. Any other count, such as 7,
            // falls back to 0.
            return when (number) {
                0 -> 3
                5 -> 0
                10 -> 1
                15 -> 2
                else -> 0
            }
        }

        /**
         * Signed-in only: asks the server to double coins and hands the reply, with the fragment,
         * to DoubleCoinsCallback.
         */
        @JvmStatic
        fun doubleCoins(fragment: TigerMachineFragment) {
            if (UserSession.isLoggedIn()) {
                fragment.walkerApi.doubleCoins(UserSession.authorization(), ApiParams.commonParams())
                        .enqueue(DoubleCoinsCallback(fragment, "doubleCoins"))
            }
        }

        /**
         * Works like doubleCoins but also sends userId as it stands, which is empty by default.
         * Both functions use the same callback tag, so their replies look alike to
         * DoubleCoinsCallback.
         */
        @JvmStatic
        fun doubleCoinsForUser(fragment: TigerMachineFragment) {
            if (UserSession.isLoggedIn()) {
                fragment.walkerApi.doubleCoinsForUser(UserSession.authorization(), fragment.userId, ApiParams.commonParams())
                        .enqueue(DoubleCoinsCallback(fragment, "doubleCoins"))
            }
        }

        /**
         * Picks a done-page interstitial placement by the user's day group and shows it if one is
         * ready. If none is ready, it falls back to the full-screen video path.
         */
        @JvmStatic
        fun showDonePageInterstitialAd(fragment: TigerMachineFragment) {
            // A missing first-launch time defaults to now, so a device with no record counts as
            // NewUser.
            val firstLaunchAppTime = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
                    .getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
            val newUserDay: Int = RemoteConfig.getInt("new_user_days_count", 7)
            val middleUserDay: Int = RemoteConfig.getInt("middle_user_days_count", 14)
            // The first matching branch wins. With the default thresholds, 7 days is 604,800,000
            // ms and 14 days is 1,209,600,000 ms. A first launch 10 days ago is past the first but
            // within the second, so the user is MiddleUser; past 14 days the user is OldUser.
            val userGroup = when {
                System.currentTimeMillis() - firstLaunchAppTime <= newUserDay * 24 * 60 * 60 * 1000L -> {
                    "NewUser"
                }
                System.currentTimeMillis() - firstLaunchAppTime <= middleUserDay * 24 * 60 * 60 * 1000L -> {
                    "MiddleUser"
                }
                else -> "OldUser"
            }
            val adPlacement = when (userGroup) {
                "NewUser" -> {
                    "AD_PLACEMENT_DONE_PAGE_NEW"
                }
                "MiddleUser" -> {
                    "AD_PLACEMENT_DONE_PAGE_MIDDLE"
                }
                else -> {
                    "AD_PLACEMENT_DONE_PAGE_OLD"
                }
            }
            MobclickAgent.onEvent(fragment.activityOf(), "DonePageAd", "AdChance")
            // With no ready ad it logs the miss and starts a preload for a later call, then shows
            // showFullScreenVideoAd instead.
            if (!AdManager.hasValidAd(adPlacement)) {
                MobclickAgent.onEvent(fragment.activityOf(), "DonePageAd", "NoExistValidAd")
                AdManager.preload(adPlacement, fragment.activityOf())
                if (DebugConfig.isDebug) Log.i("InterstitialLog", "no existValidAd")
                fragment.showFullScreenVideoAd()
            } else {
                // Only the platform strings "TT" and "QQ" show an ad here, both through
                // TTInterstitialCallback, and each then preloads the next one. Any other platform
                // value shows nothing and preloads nothing.
                when (AdManager2.getPlatform(adPlacement)) {
                    "TT" -> {
                        if (DebugConfig.isDebug) {
                            Log.i(
                                "InterstitialLog",
                                "GetCoinSuccessAlert showInterstitialAd() adEnable is true and adPool have ad"
                            )
                        }
                        AdManager.showAd(adPlacement, TTInterstitialCallback(fragment), fragment.activityOf())
                        AdManager.preload(adPlacement, fragment.activityOf())
                    }
                    "QQ" -> {
                        AdManager.showAd(adPlacement, TTInterstitialCallback(fragment), fragment.activityOf())
                        AdManager.preload(adPlacement, fragment.activityOf())
                    }
                }
            }
        }

        /**
         * Shows a long loading toast, then the reward video on the fixed
         * AD_PLACEMENT_REWARD_VIDEO_OTHERS placement. onReward is passed on wrapped in
         * RewardVideoCallback.
         */
        @JvmStatic
        fun loadVideoAd(fragment: TigerMachineFragment, onReward: () -> Unit, source: String) {
            if (DebugConfig.isDebug) Log.i("WMLog", "loadVideoAd()")
            Toast.makeText(fragment.activityOf(), "加载中，请稍等", Toast.LENGTH_LONG).show()
            RewardVideoManager.showRewardVideo(
                    "AD_PLACEMENT_REWARD_VIDEO_OTHERS",
                    RewardVideoCallback(onReward),
                    fragment.activityOf()
            )
        }

        //根据抽奖是否开启切换布局
        @JvmStatic
        fun updateLuckyDrawLayout(fragment: TigerMachineFragment) {
            // The synthetic view lookup returns null once the fragment has no view, so neither
            // branch runs then and nothing changes. When the draw is open, the lucky draw content
            // shows and layoutWhenNotOpen hides; otherwise the reverse.
            if (fragment.isLuckyDrawOpen && fragment.layoutWhenNotOpen != null) {
                fragment.layoutWhenNotOpen.visibility = View.GONE
                fragment.viewGroupLuckyDrawContent.visibility = View.VISIBLE
            } else if (fragment.layoutWhenNotOpen != null) {
                fragment.layoutWhenNotOpen.visibility = View.VISIBLE
                fragment.viewGroupLuckyDrawContent.visibility = View.GONE
            }
        }
    }

    /**
     * Set in onAttach. Calling activityOf before that throws UninitializedPropertyAccessException,
     * and every toast, alert, ad and analytics call below goes through it.
     */
    private lateinit var activity: BaseActivity

    /**
     * Refreshed from the tiger info reply. totalNumber above 0 enables drawing. With no draws
     * left, isWatchVideo above 0 offers the watch-video button labeled with videoChanceRate.
     * diffNumber and firstPrizeCoin only appear in text.
     */
    private var totalNumber = DEFAULT_VALUE
    private var firstPrizeCoin = DEFAULT_VALUE
    private var isWatchVideo = DEFAULT_VALUE
    private var diffNumber = DEFAULT_VALUE
    private var videoChanceRate = DEFAULT_VALUE

    /**
     * True while the winner scroller runs. onSuccess starts it once per view; onDestroyView stops
     * it and clears the flag, so a recreated view starts a new scroll.
     */
    private var isTextScrollStarted = false
    /** The login prompt that a signed-out page load opens is shown once per page, not on every load. */
    private var loginPrompted = false
    private val joinUsers = ArrayList<JoinUser>()
    private val luckyDrawJoinUserAdapter = LuckyDrawJoinUserAdapter(joinUsers)
    //抽奖相关
    private val walkerApi =
            Retrofit.Builder()
                    .client(
                            OkHttpClient.Builder().apply {
                                // Every call made through walkerApi, including those from the
                                // companion functions, passes through this interceptor. The client
                                // and service are built once per fragment instance.
                                addInterceptor(ApiParams.AuthInterceptor)
                            }.build()
                    )
                    .baseUrl("https://api.app-server.example/")
                    .build()
                    .create(WalkerApi::class.java)
    /**
     * Read by updateLuckyDrawLayout. It starts true, so the lucky draw content is the layout
     * chosen until something sets it false.
     */
    var isLuckyDrawOpen = true

    /**
     * Sent by doubleCoinsForUser; empty by default.
     */
    var userId: String = ""
    /**
     * Rebuilt from box_list on each successful tiger info reply. Indexes 0 to 3 match box1 to
     * box4, and BoxClickListener reads box ids from it.
     */
    val boxList = ArrayList<TigerBox>()
    private val winnerTexts = ArrayList<String>()
    /**
     * Set in onViewCreated to one of the AD_PLACEMENT_TIGER_* values and read in onSuccess to
     * choose the chance alert. The local variable of the same name in loadPage does not change it.
     */
    private var adPlacement: String = ""

    fun activityOf(): BaseActivity = activity

    /**
     * Called from onResume and setUserVisibleHint. Replies are asynchronous, so the draw-open
     * answer, tiger info and page ad can complete in any order.
     */
    fun loadPage() {
        if (UserSession.isLoggedIn()) {
            //请求抽奖功能是否开启
            if (DebugConfig.isDebug) {
                Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() Start")
            }
            walkerApi.isLuckyDrawOpen(
                    token = UserSession.authorization(),
                    params = ApiParams.commonParams()
            )
                    .enqueue(LuckyDrawOpenCallback(this@TigerMachineFragment, "isLuckyDrawOpen"))
        }
        //请求奖励盒子信息
        loadTigerInfo()
        // When FeatureFlags.adEnabled is false, page ad loading, and its AdChance event, are
        // skipped entirely.
        if (FeatureFlags.adEnabled) {
            // Uses the same day grouping as showDonePageInterstitialAd, mapped to the
            // AD_PLACEMENT_TIGER_PAGE_* placements.
            val firstLaunchAppTime = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
                    .getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
            val newUserDay: Int = RemoteConfig.getInt("new_user_days_count", 7)
            val middleUserDay: Int = RemoteConfig.getInt("middle_user_days_count", 14)
            val userGroup = when {
                System.currentTimeMillis() - firstLaunchAppTime <= newUserDay * 24 * 60 * 60 * 1000L -> {
                    "NewUser"
                }
                System.currentTimeMillis() - firstLaunchAppTime <= middleUserDay * 24 * 60 * 60 * 1000L -> {
                    "MiddleUser"
                }
                else -> "OldUser"
            }
            val adPlacement = when (userGroup) {
                "NewUser" -> {
                    "AD_PLACEMENT_TIGER_PAGE_NEW"
                }
                "MiddleUser" -> {
                    "AD_PLACEMENT_TIGER_PAGE_MIDDLE"
                }
                else -> {
                    "AD_PLACEMENT_TIGER_PAGE_OLD"
                }
            }
            MobclickAgent.onEvent(activityOf(), "TigerAd", "AdChance")
            // Preloads the page ad; ExpressAdListener receives the result.
            AdManager2.loadAd(adPlacement, ExpressAdListener(this@TigerMachineFragment), activityOf())
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a BaseActivity throws ClassCastException here.
        activity = context as BaseActivity
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_tiger_machine, container, false)
        // Logged on every view creation, so coming back after the view was destroyed counts
        // another page view.
        MobclickAgent.onEvent(WPApplication.context, "Tiger", "PageView")
        return view
    }


    override fun onDestroyView() {
        // Stops the scroller before the view goes. The stop message is sent only if onSuccess sent
        // the start message, and clearing the flag lets the next view start a fresh scroll.
        if (isTextScrollStarted) {
            VerticalScrollTextView.messageHandler?.sendEmptyMessage(1)
            isTextScrollStarted = false
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // machineLight must hold an AnimationDrawable, or the cast throws ClassCastException.
        val animDrawable = machineLight.drawable as AnimationDrawable
        animDrawable.start()
        // Signed out means that neither the session token nor the token stored under
        // MMKV_KEY_USER_LOGIN_TOKEN is non-empty. Then a tap on drawBtn leads to login. If
        // login_prompt_enable is 1, a confirm alert opens LoginPathChooseActivity on confirm and
        // does nothing on cancel; any other value opens the activity at once. Signed-in users skip
        // this, and loadTigerInfo sets their listener.
        if (!(UserSession.token?.isNotEmpty() == true || MMKV.defaultMMKV()
                        .decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)?.isNotEmpty() == true)
        ) {
            //未登录时，点击抽奖按钮提示登录
            drawBtn.setOnClickListener {
                val context: Context = activityOf()
                if (RemoteConfig.getInt("login_prompt_enable", 0) == 1){
                    MobclickAgent.onEvent(context, "LoginPrompt", "Pageview")
                    SimpleAlert(
                            context,
                            "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.",
                            "登录",
                            "取消"
                    ).apply {
                        confirmCallback = {
                            val loginPathChooseActivity = ActivityIntent(context, LoginPathChooseActivity::class.java)
                                    .putExtra(
                                            "notSplashLogin",
                                            true
                                    )
                            context.startActivity(loginPathChooseActivity)
                        }
                        cancelCallback = {

                        }
                    }.show()
                }else{
                    val loginPathChooseActivity = ActivityIntent(context, LoginPathChooseActivity::class.java)
                            .putExtra(
                                    "notSplashLogin",
                                    true
                            )
                    context.startActivity(loginPathChooseActivity)
                }
            }
        }
        // The same day grouping again, this time stored in the adPlacement field for onSuccess. A
        // device with no first-launch record is NewUser.
        val firstLaunchAppTime = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
                .getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
        val newUserDay: Int = RemoteConfig.getInt("new_user_days_count", 7)
        val middleUserDay: Int = RemoteConfig.getInt("middle_user_days_count", 14)
        val userGroup = when {
            System.currentTimeMillis() - firstLaunchAppTime <= newUserDay * 24 * 60 * 60 * 1000L -> {
                "NewUser"
            }
            System.currentTimeMillis() - firstLaunchAppTime <= middleUserDay * 24 * 60 * 60 * 1000L -> {
                "MiddleUser"
            }
            else -> "OldUser"
        }
        adPlacement = when (userGroup) {
            "NewUser" -> {
                "AD_PLACEMENT_TIGER_NEW"
            }
            "MiddleUser" -> {
                "AD_PLACEMENT_TIGER_MIDDLE"
            }
            else -> {
                "AD_PLACEMENT_TIGER_OLD"
            }
        }
    }

    fun loadTigerInfo() {
        // Enabled before the request, so the button is usable even if the response never arrives.
        // A box or draw reply can call this after the view is gone, when there is no button.
        drawBtn?.isEnabled = true
        // The header uses the session token when it is non-empty, else the token stored under
        // MMKV_KEY_USER_LOGIN_TOKEN. All outcomes go to this ApiCallback tagged "tigerInfo".
        walkerApi.getTigerInfo(
                token = "Bearer ${UserSession.token?.takeIf { it.isNotEmpty() }
                        ?: MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)}",
                params = ApiParams.commonParams()
        )
                .enqueue(object : ApiCallback("tigerInfo") {
                    // Failure and raw response handling are left to ApiCallback; only onError and
                    // onSuccess add page-specific behavior.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        super.onFailure(call, t)
                    }

                    override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                    ) {
                        super.onResponse(call, response)
                    }

                    override fun onError(error: String, errno: Int) {
                        // Errors are not shown to signed-out users; signed-in users see the server
                        // message in a long toast.
                        if (!(UserSession.token?.isNotEmpty() == true || MMKV.defaultMMKV()
                                        .decodeString(
                                                "MMKV_KEY_USER_LOGIN_TOKEN", null
                                        )?.isNotEmpty() == true)
                        ) return
                        Toast.makeText(
                                activityOf(),
                                error,
                                Toast.LENGTH_LONG
                        )
                                .show()
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(data: Any) {
                        // A payload that is not a JSONObject, or one that arrives after the view
                        // is gone, is ignored and the UI is left unchanged.
                        (data as? JSONObject)?.takeIf { view != null }?.let { tigerInfo ->
                            val giveNumber = tigerInfo.optInt("give_number")

                            totalNumber = tigerInfo.optInt("total_number")
                            textViewCountLeft.text = "还有${totalNumber}次免费抽奖机会"
                            firstPrizeCoin = tigerInfo.optInt("first_prize_coin")
                            // The rule text is rebuilt on every reply with the current
                            // first_prize_coin value embedded.
                            rule_desc1_4.text =
                                    "1、 每天6:00-23:00，每个整点时段，用户进到活动有机会获得免费抽奖机会；\n2、 同时用户还可以通过观看视频获得免费抽奖机会；\n3、 抽奖机会不能累积到下个整点时段使用；\n4、 幸运大奖 - 当抽中3个运动图案时，则代表您抽中了${firstPrizeCoin}金币大奖，如："
                            firstPrizeCoinDesc.text = "${firstPrizeCoin}金币"
                            isWatchVideo = tigerInfo.optInt("is_watch_video")
                            diffNumber = tigerInfo.optInt("diff_number")
                            videoChanceRate = tigerInfo.optInt("video_chance_rate")
                            openBoxLeft.text = "再抽${diffNumber}次可以领取奖励"
                            // Button state for a signed-in user. total_number 3 gives the draw
                            // button with DrawButtonListener. total 0 with is_watch_video 1 gives
                            // the watch-video button, showing video_chance_rate draws with
                            // WatchVideoListener and a label that depends on adEnabled. Both at 0
                            // give the gray button with no listener. Signed-out users get the same
                            // login_prompt_enable rule as in onViewCreated.
                            if (UserSession.token?.isNotEmpty() == true || MMKV.defaultMMKV()
                                            .decodeString(
                                                    "MMKV_KEY_USER_LOGIN_TOKEN", null
                                            )?.isNotEmpty() == true
                            ) {
                                if (isWatchVideo > 0 || totalNumber > 0) {
                                    if (totalNumber > 0) {
                                        //如果机会大于0
                                        //可以直接抽了
                                        drawBtn.setImageResource(R.drawable.draw_btn_bg)
                                        // INVISIBLE hides the count badge but keeps its space in
                                        // the layout, so the button does not shift between states.
                                        drawCountLayout.visibility = View.INVISIBLE
                                        drawBtn.setOnClickListener(
                                                DrawButtonListener(this@TigerMachineFragment)
                                        )
                                    } else {
                                        MobclickAgent.onEvent(
                                                WPApplication.context,
                                                "Tiger",
                                                "LuckyDrawWatchVideo"
                                        )
                                        //观看视频获得抽奖
                                        drawBtn.setImageResource(R.drawable.draw_btn_watch_video_bg)
                                        drawCountTv.text = "${videoChanceRate}次抽奖"
                                        drawCountLayout.visibility = View.VISIBLE
                                        if (FeatureFlags.adEnabled) {
                                            videoRewardText.text = "看视频送"
                                        } else {
                                            videoRewardText.text = "点击送"
                                        }
                                        drawBtn.setOnClickListener(
                                                WatchVideoListener(this@TigerMachineFragment)
                                        )
                                    }
                                } else {
                                    //灰色按钮
                                    drawBtn.setImageResource(R.drawable.draw_btn_gray_bg)
                                    drawCountLayout.visibility = View.INVISIBLE
                                    drawBtn.setOnClickListener(null)
                                }
                            } else if (!loginPrompted) {
                                loginPrompted = true
                                //未登录时，提示登录
                                val context: Context = activityOf()
                                if (RemoteConfig.getInt("login_prompt_enable", 0) == 1){
                                    MobclickAgent.onEvent(context, "LoginPrompt", "Pageview")
                                    SimpleAlert(
                                            context,
                                            "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.",
                                            "登录",
                                            "取消"
                                    ).apply {
                                        confirmCallback = {
                                            val loginPathChooseActivity = ActivityIntent(context, LoginPathChooseActivity::class.java)
                                                    .putExtra(
                                                            "notSplashLogin",
                                                            true
                                                    )
                                            context.startActivity(loginPathChooseActivity)
                                        }
                                        cancelCallback = {

                                        }
                                    }.show()
                                }else{
                                    val loginPathChooseActivity = ActivityIntent(context, LoginPathChooseActivity::class.java)
                                            .putExtra(
                                                    "notSplashLogin",
                                                    true
                                            )
                                    context.startActivity(loginPathChooseActivity)
                                }
                            }

                            // When giveNumber is above 0, an alert announces the granted draws. If
                            // the adPlacement field's platform is "TT", NativeAdGetCoinAlert is
                            // used; any other platform uses TigerGetChanceAlert. Either alert gets
                            // the activity as owner before it is shown.
                            if (giveNumber > 0) {
                                when (AdManager2.getPlatform(adPlacement)) {
                                    "TT" -> {
                                        NativeAdGetCoinAlert(
                                                activityOf(),
                                                1004,
                                                1002,
                                                giveNumber,
                                                0,
                                                "${giveNumber}次抽奖机会"
                                        )
                                    }
                                    else -> {
                                        TigerGetChanceAlert(
                                                activityOf(),
                                                giveNumber
                                        )
                                    }
                                }.apply {
                                    ownerActivity = activityOf()
                                    show()
                                }
                            }
                            //礼物盒
                            tigerInfo.optJSONArray("box_list")?.let { jsonArray ->
                                boxList.clear()
                                // box_list replaces boxList entirely. An entry missing a key gets
                                // 0 for it, and a status of 0 then matches no branch below.
                                for (i in 0 until jsonArray.length()) {
                                    val id = jsonArray.getJSONObject(i).optInt("id")
                                    val number = jsonArray.getJSONObject(i).optInt("number")
                                    val coin = jsonArray.getJSONObject(i).optInt("coin")
                                    val status = jsonArray.getJSONObject(i).optInt("status")
                                    boxList.add(
                                            TigerBox(
                                                    id = id,
                                                    number = number,
                                                    coin = coin,
                                                    status = status
                                            )
                                    )
                                }
                                //updateUI
                                // Needs at least four boxes; a shorter "box_list" throws
                                // IndexOutOfBoundsException here.
                                boxText1.text = "+${boxList[0].coin}金币"
                                boxText2.text = "+${boxList[1].coin}金币"
                                boxText3.text = "+${boxList[2].coin}金币"
                                boxText4.text = "+${boxList[3].coin}金币"
                                boxDes1.text = "${boxList[0].number}次"
                                boxDes2.text = "${boxList[1].number}次"
                                boxDes3.text = "${boxList[2].number}次"
                                boxDes4.text = "${boxList[3].number}次"
                                // circleWidth is the screen width in px minus 40 dp. For example,
                                // 1080 px at density 3 gives 1080 - 120 = 960, so box1 to box4 set
                                // the bar to 240, 480, 720 and 960 px. The division is integer
                                // math, so 961 also gives 720 for box3.
                                val lineParas = boxProgress.layoutParams as FrameLayout.LayoutParams
                                val circleWidth = WPApplication.context.resources.displayMetrics.widthPixels -
                                        TypedValue.applyDimension(
                                                TypedValue.COMPLEX_UNIT_DIP,
                                                40F,
                                                WPApplication.context.resources.displayMetrics
                                        )
                                // Each box follows the same rule. Status 1 shows str_box, sets the
                                // bar and installs an odd type that opens the box. Status 2 shows
                                // gift_box, sets the bar and installs an even type that only
                                // toasts. Status 3 shows open_box and removes the listener without
                                // touching the bar; any other status changes nothing. Boxes run in
                                // order, so the bar ends at the width of the last box with status
                                // 1 or 2: statuses 2, 1, 3, 3 leave it at half.
                                when (boxList[0].status) {
                                    1 -> {
                                        // 未开启状态
                                        box1.setImageResource(R.drawable.str_box)
                                        lineParas.width = circleWidth.toInt() / 4
                                        boxProgress.layoutParams = lineParas
                                        box1.setOnClickListener(
                                                BoxClickListener(
                                                        1,
                                                        this@TigerMachineFragment
                                                )
                                        )
                                    }

                                    2 -> {
                                        //已开过状态
                                        box1.setImageResource(R.drawable.gift_box)
                                        box1.setOnClickListener(
                                                BoxClickListener(
                                                        0,
                                                        this@TigerMachineFragment
                                                )
                                        )
                                        lineParas.width = circleWidth.toInt() / 4
                                        boxProgress.layoutParams = lineParas
                                    }

                                    3 -> {
                                        box1.setImageResource(R.drawable.open_box)
                                        box1.setOnClickListener(null)
                                    }
                                }
                                // Box 2 uses types 3 and 2 and half the width.
                                when (boxList[1].status) {
                                    1 -> {
                                        // 未开启状态
                                        box2.setImageResource(R.drawable.str_box)
                                        lineParas.width = circleWidth.toInt() / 2
                                        boxProgress.layoutParams = lineParas
                                        box2.setOnClickListener(
                                                BoxClickListener(
                                                        3,
                                                        this@TigerMachineFragment
                                                )
                                        )
                                    }

                                    2 -> {
                                        //已开过状态
                                        box2.setImageResource(R.drawable.gift_box)
                                        box2.setOnClickListener(
                                                BoxClickListener(
                                                        2,
                                                        this@TigerMachineFragment
                                                )
                                        )
                                        lineParas.width = circleWidth.toInt() / 2
                                        boxProgress.layoutParams = lineParas
                                    }

                                    3 -> {
                                        box2.setImageResource(R.drawable.open_box)
                                        box2.setOnClickListener(null)
                                    }
                                }
                                // Box 3 uses types 5 and 4 and three quarters of the width.
                                when (boxList[2].status) {
                                    1 -> {
                                        // 未开启状态
                                        box3.setImageResource(R.drawable.str_box)
                                        lineParas.width = circleWidth.toInt() / 4 * 3
                                        boxProgress.layoutParams = lineParas
                                        box3.setOnClickListener(
                                                BoxClickListener(
                                                        5,
                                                        this@TigerMachineFragment
                                                )
                                        )
                                    }

                                    2 -> {
                                        //已开过状态
                                        box3.setImageResource(R.drawable.gift_box)
                                        box3.setOnClickListener(
                                                BoxClickListener(
                                                        4,
                                                        this@TigerMachineFragment
                                                )
                                        )
                                        lineParas.width = circleWidth.toInt() / 4 * 3
                                        boxProgress.layoutParams = lineParas
                                    }

                                    3 -> {
                                        box3.setImageResource(R.drawable.open_box)
                                        box3.setOnClickListener(null)
                                    }
                                }
                                //4
                                when (boxList[3].status) {
                                    // Box 4 uses types 7 and 6 and the full width.
                                    1 -> {
                                        // 未开启状态
                                        box4.setImageResource(R.drawable.str_box)
                                        lineParas.width = circleWidth.toInt()
                                        boxProgress.layoutParams = lineParas
                                        box4.setOnClickListener(
                                                BoxClickListener(
                                                        7,
                                                        this@TigerMachineFragment
                                                )
                                        )
                                    }

                                    2 -> {
                                        //已开过状态
                                        box4.setImageResource(R.drawable.gift_box)
                                        box4.setOnClickListener(
                                                BoxClickListener(
                                                        6,
                                                        this@TigerMachineFragment
                                                )
                                        )
                                        lineParas.width = circleWidth.toInt()
                                        boxProgress.layoutParams = lineParas
                                    }

                                    3 -> {
                                        box4.setImageResource(R.drawable.open_box)
                                        box4.setOnClickListener(null)
                                    }
                                }
                            }
                            //user 抽奖记录
                            tigerInfo.optJSONArray("user_list")?.let { jsonArray ->
                                winnerTexts.clear()
                                for (i in 0 until jsonArray.length()) {
                                    // Each entry becomes one line made of name, draw time and
                                    // coin; missing keys become empty strings through optString.
                                    val name = jsonArray.getJSONObject(i).optString("name")
                                    val coin = jsonArray.getJSONObject(i).optString("coin")
                                    val drawTime = jsonArray.getJSONObject(i).optString("draw_time")
                                    val text = "$name $drawTime 抽中了${coin}金币"
                                    winnerTexts.add(text)
                                }
                                // The scroller is configured and started once per view, while
                                // later replies still rebuild winnerTexts. textSwicher must be a
                                // VerticalScrollTextView or the cast throws. The !! throws
                                // NullPointerException when VerticalScrollTextView has no
                                // messageHandler.
                                if (!isTextScrollStarted) {
                                    val viewScroll = textSwicher as VerticalScrollTextView
                                    viewScroll.textSize = 14f
                                    viewScroll.textColor = R.color.colorAlbino
                                    viewScroll.setAnimTime(300)
                                    viewScroll.setTextStillTime(3000)
                                    viewScroll.setTextList(winnerTexts)
                                    VerticalScrollTextView.messageHandler!!.sendEmptyMessage(2)
                                    isTextScrollStarted = true
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Loads a full-screen video on a fixed placement. Its callbacks only log analytics, except
     * onFailed, which falls back to a native interstitial activity.
     */
    fun showFullScreenVideoAd() {
        FullScreenVideoManager.load("AD_PLACEMENT_FULLSCREEN_VIDEO_ALL", object : FullScreenVideoListener {
            override fun onFailed(message: String) {
                // With ads disabled the style stays NATIVE_BLUE. With ads enabled it starts at
                // NATIVE_GREY_ROUND. Grey wins only when its weight is above both others, and blue
                // wins when it is at least grey's and above grey-round's. The defaults 10, 10, 10
                // tie, so grey-round is used, while grey 20, blue 5, round 10 picks grey.
                var nativeAdStyle = AdStyle.Style.NATIVE_BLUE
                if (FeatureFlags.adEnabled) {
                    val nativeGreyWeight = RemoteConfig.getInt("interstitial_style_native_grey_weight", 10)
                    val nativeBlueWeight = RemoteConfig.getInt("interstitial_style_native_blue_weight", 10)
                    val nativeGreyRoundWeight = RemoteConfig.getInt("interstitial_style_native_grey_round_weight", 10)
                    val message =
                            "nativeGreyWeight--->" + nativeGreyWeight + " nativeBlueWeight--->" + nativeBlueWeight +
                                    " nativeGreyRoundWeight--->" + nativeGreyRoundWeight
                    if (DebugConfig.isDebug) Log.i("TigerDonePageManager", message)
                    nativeAdStyle = AdStyle.Style.NATIVE_GREY_ROUND
                    if (nativeGreyWeight > nativeBlueWeight) {
                        if (nativeGreyWeight > nativeGreyRoundWeight) {
                            nativeAdStyle = AdStyle.Style.NATIVE_GRAY
                        }
                    } else {
                        if (nativeBlueWeight > nativeGreyRoundWeight) {
                            nativeAdStyle = AdStyle.Style.NATIVE_BLUE
                        }
                    }

                }
                val adStyleMode: Int
                // Each style maps to a mode number for startWithTypes; any other style returns
                // without starting an activity.
                when (nativeAdStyle) {
                    AdStyle.Style.NATIVE_GRAY -> {
                        adStyleMode = 1002
                    }
                    AdStyle.Style.NATIVE_GREY_ROUND -> {
                        adStyleMode = 1003
                    }
                    AdStyle.Style.NATIVE_BLUE -> {
                        adStyleMode = 1001
                    }
                    else -> return
                }
                NativeAdInterstitialActivity.startWithTypes(
                        activityOf(),
                        1005,
                        adStyleMode
                )
            }

            // Viewed and clicked only log events; completion and close do nothing.
            override fun onAdViewed() {
                MobclickAgent.onEvent(activityOf(), "InterstitialStyleClickRate", "FullScreenVideoViewed")
                if (DebugConfig.isDebug) Log.d("TigerAd", "RewardVideo onAdViewed")
            }

            override fun onAdClicked() {
                MobclickAgent.onEvent(activityOf(), "InterstitialStyleClickRate", "FullScreenVideoClicked")
                if (DebugConfig.isDebug) Log.d("TigerAd", "RewardVideo onAdClicked")
            }

            override fun onVideoComplete() {}

            override fun onAdClose() {}
        }, activityOf())
    }

    override fun onResume() {
        super.onResume()
        // userVisibleHint defaults to true, so a fragment outside a pager reloads on every resume.
        // A pager page that is hidden at resume waits for setUserVisibleHint.
        if (userVisibleHint) {
            loadPage()

        }
    }

    /**
     * Becoming visible reloads the page even when onResume already did. A page marked visible
     * before it is resumed (not yet attached, or its view gone) loads in onResume.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            loadPage()
        }
    }

    /**
     * Logs the load success, then shows the given ad. Only onAdShow changes state: it adds one to
     * MMKV_DONEPAGE_AD_SHOW_COUNT (2 becomes 3, an absent count becomes 1) and stores the show
     * time in the multi-process store. Clicks, dismissal and render failures only log.
     */
    fun showInterstitialAd(ad: InterstitialAd) {
        val kv = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
        MobclickAgent.onEvent(activityOf(), "DonePageAd", "AdOnLoadSucceed")
        ad.show(
            object : InterstitialShowListener {
                override fun onAdClicked() {
                    MobclickAgent.onEvent(activityOf(), "InterstitialStyleClickRate", "InterstitialClicked")
                    if (DebugConfig.isDebug) Log.i(
                        "InterstitialLog",
                        "GetCoinSuccessAlert showInterstitialAd() onSucceed() onAdClicked()"
                    )
                }

                override fun onAdDismiss() {
                    if (DebugConfig.isDebug) {
                        Log.i(
                            "InterstitialLog",
                            "GetCoinSuccessAlert showInterstitialAd() onSucceed() onAdDismiss()"
                        )
                    }
                }

                override fun onAdShow() {
                    MobclickAgent.onEvent(activityOf(), "InterstitialStyleClickRate", "InterstitialViewed")
                    if (DebugConfig.isDebug) {
                        Log.i(
                            "InterstitialLog",
                            "GetCoinSuccessAlert showInterstitialAd() onSucceed() onAdShow()"
                        )
                    }
                    //insert one
                    kv.putInt("MMKV_DONEPAGE_AD_SHOW_COUNT", kv.getInt("MMKV_DONEPAGE_AD_SHOW_COUNT",0) + 1)
                    kv.putLong("MMVK_DONEPAGE_AD_LAST_SHOW_TIME", System.currentTimeMillis())

                    MobclickAgent.onEvent(activityOf(), "DonePageAd", "AdViewed")
                }

                override fun onRenderFail(view: View?, msg: String, code: Int) {
                    val msgTestContent = "GetCoinSuccessAlert showInterstitialAd() onSucceed() onRenderFail() msg = $msg code = $code"
                    if (DebugConfig.isDebug) {
                        Log.i("InterstitialLog", msgTestContent)
                    }
                }
            }, activityOf()
        )
    }
}
