/*
 * Runs the launch screen. It shows a splash ad in the container view or waits on a fallback timer,
 * then opens MainActivity once a login token exists. Alongside that it starts the user and task
 * requests and updates launch counters and prompt flags. onCreate first queues a 3.5 s fallback
 * message and then calls loadSplashAd, which sets splashAdStarted so handleMessage ignores that
 * message. MainActivity is opened only from goToMainIfLoggedIn, which returns at once while the
 * activity is stopped and otherwise either finishes into MainActivity or sets loginRequired.
 * loadTaskInfo fills the shared EarnCoinFragment.taskList and sorts it with TaskOrderComparator.
 */
package com.priroto.walkerpal

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import shared.walker.core.StartupCallback
import lib.app.core.ad.FeatureFlags
import app.core.lib.ads.loader.AdManager2
import shared.walker.core.ad.splash.AdShowListener
import shared.walker.core.ad.splash.AdShowListener.DismissReason
import shared.walker.core.ad.splash.SplashAd
import shared.walker.core.ad.splash.SplashAdCallback
import shared.walker.core.ad.splash.SplashAdLoader
import shared.walker.core.base.ActivityInitializer
import app.walker.core.common.ActivityIntent
import app.walker.core.common.DebugConfig
import walk.app.core.common.EventTracker
import walk.app.core.common.UserInfo
import app.walker.core.common.UserSession
import app.walker.core.common.WeakHandler
import lib.app.core.config.RemoteConfig
import com.priroto.walkerpal.modules.home.view.TaskStatus
import base.app.main.home.model.TaskItem
import base.app.main.home.model.TaskRepository
import app.walker.core.network.ApiCallback
import base.app.core.net.CoinApi
import base.app.core.net.CustomDns
import app.walker.core.network.ApiParams
import app.walker.core.network.UserApi
import base.app.core.step.StepCoinStore

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.gyf.barlibrary.ImmersionBar
import com.priroto.walkerpal.common.NativeAdInterstitialActivity
import com.priroto.walkerpal.modules.earncoin.EarnCoinFragment
import com.google.gson.Gson
import com.sigmob.windad.common.SharedPreferencesUtil
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import okhttp3.OkHttpClient

import org.json.JSONArray

import retrofit2.Retrofit

import java.util.Calendar
import java.util.Comparator
import java.util.HashMap

/**
 * Implements WeakHandler.Callback, so the delayed message 1000 posted through handler comes back
 * to handleMessage.
 */
class SplashActivity : BaseActivity(), WeakHandler.Callback {

    /**
     * Set in onStop and never cleared, so every onStart after the first stop takes the immediate
     * exit path.
     */
    private var stopped = false
    /**
     * Set by loadSplashAd before any ad request is made. Once it is true, handleMessage drops
     * message 1000 and onBackPressed does nothing.
     */
    private var splashAdStarted = false
    /**
     * True from onStop until the next onStart. While it is set, goToMainIfLoggedIn returns before
     * reading any token, so no navigation starts from the background.
     */
    private var inBackground = false
    /**
     * Set by goToMainIfLoggedIn when an exit was attempted but neither the session nor MMKV held a
     * token.
     */
    var loginRequired = false

    /**
     * Counts splash load retries. onFailed allows exactly one extra loadSplashAd call, and the
     * count is never reset.
     */
    private var retryCount = 0

    /**
     * Delivers delayed messages to this activity's handleMessage.
     */
    private val handler = WeakHandler(this)

    /**
     * Retrofit client for the login and profile calls. Each request passes through
     * ApiParams.AuthInterceptor and resolves hosts with CustomDns.
     */
    private val userApi: UserApi = Retrofit.Builder()
        .client(
            OkHttpClient.Builder()
                .addInterceptor(ApiParams.AuthInterceptor)
                .dns(CustomDns())
                .build()
        )
        .baseUrl("https://api.walkerpal.example/")
        .build()
        .create(UserApi::class.java)

    /**
     * Built the same way as userApi but with its own OkHttpClient, and used only for the task
     * list.
     */
    private val taskApi: CoinApi = Retrofit.Builder()
        .client(
            OkHttpClient.Builder()
                .addInterceptor(ApiParams.AuthInterceptor)
                .dns(CustomDns())
                .build()
        )
        .baseUrl("https://api.walkerpal.example/")
        .build()
        .create(CoinApi::class.java)

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (DebugConfig.isDebug) {
            Log.i("ActivityLog", "SplashActivity--->onCreate")
        }

        setContentView(R.layout.activity_splash)

        ActivityInitializer.initialize(this)

        SharedPreferencesUtil.getSharedPreferences(this, "user").getInt(
            "showLoginFlag",
            0
        )
        // Only the first matching extra is logged, in this order, so an intent carrying several
        // notification extras counts once.
        if (intent.hasExtra("EXTRA_ONGOING_NOTIFICATION_CLICKED")) {
            MobclickAgent.onEvent(this, "OngoingNotification", "Clicked")
        } else if (intent.hasExtra("EXTRA_STEPS_INC_NOTIFICATION_CLICKED")) {
            MobclickAgent.onEvent(this, "StepsIncNotification", "Clicked")
        } else if (intent.hasExtra("EXTRA_ALARM_NOTIFICATION_CLICKED")) {
            MobclickAgent.onEvent(this, "AlarmNotification", "Clicked")
        }

        // This is the fallback exit. Message 1000 fires after 3.5 s and navigates, but
        // handleMessage ignores it once splashAdStarted is true. It only takes effect when
        // loadSplashAd returns early.
        handler.sendEmptyMessageDelayed(1000, 3500)

        // If loadSplashAd takes its early branch, goToMainIfLoggedIn runs here inside onCreate.
        // That happens before the login request below, so without a stored token it only sets
        // loginRequired.
        loadSplashAd()

        // The in-memory session token wins. The persisted MMKV token is used only when the session
        // token is null or empty.
        val token = if (!UserSession.token.isNullOrEmpty()) {
            UserSession.token
        } else {
            MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
        }
        // With a token, the profile and the task list are requested in parallel. Without one, a
        // login request is sent and its callback receives this activity.
        if (!token.isNullOrEmpty()) {
            loadUserInfo()
            loadTaskInfo()
        } else {
            userApi.getLoginInfo().enqueue(
                StartupCallback(this)
            )
        }
        // Multi-process MMKV store that holds the first-launch time and the first-launch version
        // code.
        val mmkv = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
        // Defaulting to now when the value is unset makes a first launch count as a NewUser, since
        // the elapsed time is 0.
        val firstLaunchAppTime = mmkv.getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
        val newUserDaysCount = RemoteConfig.getInt("new_user_days_count", 7)
        val middleUserDaysCount = RemoteConfig.getInt("middle_user_days_count", 14)

        // Buckets users by days since first launch. With the defaults 7 and 14, 3 days gives
        // NewUser, 10 days MiddleUser and 20 days OldUser. The product stays Int until the final
        // 1000L, so 7 days is 604800 before it becomes 604800000 ms.
        val userType = if (System.currentTimeMillis() - firstLaunchAppTime <= newUserDaysCount * 24 * 60 * 60 * 1000L) {
            "NewUser"
        } else {
            if (System.currentTimeMillis() - firstLaunchAppTime <= middleUserDaysCount * 24 * 60 * 60 * 1000L) {
                "MiddleUser"
            } else {
                "OldUser"
            }
        }
        // Preloads the placements for the bucket. Home and me page placements are skipped when
        // their remote switch is not 1. The splash placement preloaded here is the same one
        // loadSplashAd picks by the same rule.
        when (userType) {
            "NewUser" -> {
                AdManager2.preload("AD_PLACEMENT_CHECK_IN_NEW", this)
                AdManager2.preload("AD_PLACEMENT_TIGER_NEW", this)
                if (RemoteConfig.getInt("home_ad_enable", 1) == 1) {
                    AdManager2.preload("AD_PLACEMENT_HOME_PAGE_NEW", this)
                }
                if (RemoteConfig.getInt("my_ad_enable", 1) == 1) {
                    AdManager2.preload("AD_PLACEMENT_ME_PAGE_NEW", this)
                }
                SplashAdLoader.preload("AD_PLACEMENT_SPLASH_NEW", this)
            }
            "MiddleUser" -> {
                AdManager2.preload("AD_PLACEMENT_CHECK_IN_MIDDLE", this)
                AdManager2.preload("AD_PLACEMENT_TIGER_MIDDLE", this)
                if (RemoteConfig.getInt("home_ad_enable", 1) == 1) {
                    AdManager2.preload("AD_PLACEMENT_HOME_PAGE_MIDDLE", this)
                }
                if (RemoteConfig.getInt("my_ad_enable", 1) == 1) {
                    AdManager2.preload("AD_PLACEMENT_ME_PAGE_MIDDLE", this)
                }
                SplashAdLoader.preload("AD_PLACEMENT_SPLASH_MIDDLE", this)
            }
            "OldUser" -> {
                AdManager2.preload("AD_PLACEMENT_CHECK_IN_OLD", this)
                AdManager2.preload("AD_PLACEMENT_TIGER_OLD", this)
                if (RemoteConfig.getInt("home_ad_enable", 1) == 1) {
                    AdManager2.preload("AD_PLACEMENT_HOME_PAGE_OLD", this)
                }
                if (RemoteConfig.getInt("my_ad_enable", 1) == 1) {
                    AdManager2.preload("AD_PLACEMENT_ME_PAGE_OLD", this)
                }
                SplashAdLoader.preload("AD_PLACEMENT_SPLASH_OLD", this)
            }
        }

        EventTracker.track(this, "SplashActivity", "PageViewed")

        if (DebugConfig.isDebug) {
            Log.i("SplashAdLog", "SplashActivity onCreate() 重要信息：页面展示——分母")
        }
        // Read with 0 as the default so a missing value can be told apart. The first-launch time
        // is written only when it is 0, so later launches keep the first value.
        val savedFirstLaunchAppTime = mmkv.getLong("MMKV_FIRST_LAUNCH_APP_TIME", 0L)
        if (savedFirstLaunchAppTime == 0L) {
            mmkv.putLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
        }
        // Written only while the stored value is 0, so the first launch's code stays fixed
        // afterwards.
        if (mmkv.getInt("MMKV_FIRST_LAUNCH_APP_VERSION_CODE", 0) == 0) {
            mmkv.putInt("MMKV_FIRST_LAUNCH_APP_VERSION_CODE", 62)
        }

        // Counts every launch. A rate prompt fires only when this count equals a remote target
        // exactly. With the default target 0 it never fires, because the count is at least 1 after
        // this increment.
        MMKV.defaultMMKV().putInt("MMKV_KEY_LAUNCH_TIME_COUNT", MMKV.defaultMMKV().getInt("MMKV_KEY_LAUNCH_TIME_COUNT", 0) + 1)
        // savedFirstLaunchAppTime is 0 on the very first launch. The elapsed time is then the full
        // current epoch time, so this window is skipped on that launch.
        if (System.currentTimeMillis() - savedFirstLaunchAppTime <= RemoteConfig.getInt("rate_prompt_days", 7) * 24 * 60 * 60 * 1000L
        ) {
            // Each prompt raises the shared pending flag and its own has-shown flag, so each one
            // is requested at most once. If both targets are configured equal, both fire on the
            // same launch.
            if (MMKV.defaultMMKV().getInt("MMKV_KEY_LAUNCH_TIME_COUNT", 0) == RemoteConfig.getInt(
                    "rate_prompt_times_1", 0
                )
                && MMKV.defaultMMKV().getBoolean(
                    "MMKV_KEY_HAS_SHOW_FIRST_EVALUATE_DIALOG", false
                ).not()
            ) {
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_EVALUATE_DIALOG", true)
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_HAS_SHOW_FIRST_EVALUATE_DIALOG", true)
                EventTracker.track(this, "RateAlert", "FirstTime")
            }
            if (MMKV.defaultMMKV().getInt("MMKV_KEY_LAUNCH_TIME_COUNT", 0) == RemoteConfig.getInt(
                    "rate_prompt_times_2", 0
                )
                && MMKV.defaultMMKV().getBoolean(
                    "MMKV_KEY_HAS_SHOW_SECOND_EVALUATE_DIALOG", false
                ).not()
            ) {
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_EVALUATE_DIALOG", true)
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_HAS_SHOW_SECOND_EVALUATE_DIALOG", true)
                EventTracker.track(this, "RateAlert", "SecondTime")
            }
        }

        // Counted separately from the rate counter, and incremented even when the calendar prompt
        // is disabled.
        MMKV.defaultMMKV().putInt("MMKV_KEY_CALENDER_LAUNCH_TIME_COUNT", MMKV.defaultMMKV().getInt("MMKV_KEY_CALENDER_LAUNCH_TIME_COUNT", 0) + 1)
        // No has-shown flag is written here. Because the count only grows, each target still
        // matches at most once, as long as MMKV_KEY_HAS_CALENDER_SET_BEFORE stays false.
        if (MMKV.defaultMMKV().getBoolean("MMKV_KEY_HAS_CALENDER_SET_BEFORE", false).not()
            && RemoteConfig.getInt("calendar_prompt_enable", 0) == 1) {
            if (MMKV.defaultMMKV().getInt("MMKV_KEY_CALENDER_LAUNCH_TIME_COUNT", 0) == RemoteConfig.getInt("calendar_prompt_times_1", 0)) {
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_CALENDER_DIALOG", true)
                EventTracker.track(this, "CalendarAlert", "FirstTime")
            }
            if (MMKV.defaultMMKV().getInt("MMKV_KEY_CALENDER_LAUNCH_TIME_COUNT", 0) == RemoteConfig.getInt("calendar_prompt_times_2", 0)) {
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_CALENDER_DIALOG", true)
                EventTracker.track(this, "CalendarAlert", "SecondTime")
            }
        }

        // Compares calendar dates in the default time zone, not 24-hour spans. For example, 23:50
        // and 00:10 the next day count as different days.
        val currentTimestamp = System.currentTimeMillis()
        val latestCheckInDate = MMKV.defaultMMKV().getLong("MMKV_CHECKIN_DATE", 0L)
        val instance1 = Calendar.getInstance()
        val instance2 = Calendar.getInstance()
        instance1.timeInMillis = currentTimestamp
        instance2.timeInMillis = latestCheckInDate
        val isSameDay = instance1.get(Calendar.YEAR) == instance2.get(Calendar.YEAR) &&
                        instance1.get(Calendar.MONTH) == instance2.get(Calendar.MONTH) &&
                        instance1.get(Calendar.DAY_OF_MONTH) == instance2.get(Calendar.DAY_OF_MONTH)
        // On the first launch of a calendar day, the check-in date moves to now and the day count
        // grows by one. A stored 0 is read as the epoch date, so the first ever launch also
        // counts.
        if (!isSameDay) {
            MMKV.defaultMMKV().putLong("MMKV_CHECKIN_DATE", System.currentTimeMillis())
            val oldCheckInDays = MMKV.defaultMMKV().getInt("MMKV_CHECKIN_DAYS", 0)
            MMKV.defaultMMKV().putInt("MMKV_CHECKIN_DAYS", oldCheckInDays + 1)
        }

        // Widget prompt counter. It is incremented on every launch, whether or not the widget
        // switch is on.
        MMKV.defaultMMKV().putInt("MMKV_KEY_WIDGET_LAUNCH_TIME_COUNT", MMKV.defaultMMKV().getInt("MMKV_KEY_WIDGET_LAUNCH_TIME_COUNT", 0 ) + 1)
        // Requires the remote switch to be 1, an exact count match and no widget added yet. Since
        // the count only grows, the pending flag is raised at most once per configured target.
        if (RemoteConfig.getInt(
                "hw_widget_enable",
                0
            ) == 1 && MMKV.defaultMMKV().getInt("MMKV_KEY_WIDGET_LAUNCH_TIME_COUNT", 0 ) == RemoteConfig.getInt(
                "widget_prompt_times",
                0
            ) && !MMKV.defaultMMKV().getBoolean("MMKV_HAS_ADD_WIDGET", false)) {
            MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_WIDGET_DIALOG", true)
        }

        // Resets the application-wide flag on each creation of this screen.
        WPApplication.inMainActivity = false
    }

    /**
     * Picks the splash placement with the same user bucket rule as onCreate, marks splashAdStarted
     * and requests the ad. On success the ad's dismissal drives the exit. On failure it retries
     * once and then starts NativeAdInterstitialActivity with type 1001.
     */
    private fun loadSplashAd() {
        // No splash ads before this fixed point in time
        if (System.currentTimeMillis() < 1626440400000L) {
            // splashAdStarted stays false on this branch, so the 3.5 s message and the back button
            // can still trigger the exit later.
            goToMainIfLoggedIn()
            return
        }
        // Records the start time of each attempt, including the retry made from onFailed.
        MMKV.defaultMMKV().putLong("MMKV_KEY_LAST_SPALSH_AD_START_TIME", System.currentTimeMillis())
        val mmkv = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
        val firstLaunchAppTime = mmkv.getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
        val newUserDaysCount = RemoteConfig.getInt("new_user_days_count", 7)
        val middleUserDaysCount = RemoteConfig.getInt("middle_user_days_count", 14)

        val userType = if (System.currentTimeMillis() - firstLaunchAppTime <= newUserDaysCount * 24 * 60 * 60 * 1000L) {
            "NewUser"
        } else {
            if (System.currentTimeMillis() - firstLaunchAppTime <= middleUserDaysCount * 24 * 60 * 60 * 1000L) {
                "MiddleUser"
            } else {
                "OldUser"
            }
        }
        val placementId = when (userType) {
            "NewUser" -> "AD_PLACEMENT_SPLASH_NEW"
            "MiddleUser" -> "AD_PLACEMENT_SPLASH_MIDDLE"
            else -> "AD_PLACEMENT_SPLASH_OLD"
        }
        // Set before the request, so the fallback message is ignored for the whole load, whether
        // it succeeds or fails.
        splashAdStarted = true
        SplashAdLoader.loadAd(placementId, object : SplashAdCallback() {
            override fun onSucceed(ad: SplashAd) {
                if (DebugConfig.isDebug) {
                    Log.i("SplashAdLog", "SplashActivity loadSplashAd() onSucceed() 得到成功回调 ad = $ad")
                }
                // The container is made visible and pending messages are cleared before show. From
                // here on, only the ad listener can trigger the exit.
                val container = findCachedView(R.id.container) as FrameLayout
                container.visibility = View.VISIBLE
                handler.removeCallbacksAndMessages(null)
                ad.show(findCachedView(R.id.container) as FrameLayout, object : AdShowListener {

                    // goToMainIfLoggedIn runs before the event is logged. If the app is in the
                    // background it returns, and the exit waits for onStart.
                    override fun onAdDismissed(reason: DismissReason, message: String) {
                        if (DebugConfig.isDebug) {
                            Log.i("SplashAdLog", "SplashActivity loadSplashAd() onSucceed() onAdDismissed()")
                        }
                        goToMainIfLoggedIn()
                        MobclickAgent.onEvent(
                            this@SplashActivity,
                            "SplashActivity",
                            when (reason) {
                                DismissReason.SKIPPED -> {
                                    "AdSkipped"
                                }
                                DismissReason.TIME_OVER -> {
                                    "AdTimeOver"
                                }
                                else -> {
                                    "AdDismissedOther"
                                }
                            }
                        )
                    }

                    override fun onAdClicked() {
                        if (DebugConfig.isDebug) {
                            Log.i("SplashAdLog", "SplashActivity loadSplashAd() onSucceed() onAdClicked()")
                        }
                        MobclickAgent.onEvent(this@SplashActivity, "SplashActivity", "AdClicked")
                    }

                    override fun onAdViewed() {
                        if (DebugConfig.isDebug) {
                            Log.i("SplashAdLog", "SplashActivity loadSplashAd() onSucceed() onAdViewed() 重要信息：广告展示——分子")
                        }
                        MobclickAgent.onEvent(this@SplashActivity, "SplashActivity", "AdViewed")
                    }
                })
                if (DebugConfig.isDebug) {
                    Log.i("SplashAdLog", "SplashActivity loadSplashAd() onSucceed() 得到成功回调 ad调用show结束")
                }
            }

            // Returns true when a retry was started and false when giving up. Since retryCount
            // starts at 0, the first failure retries and the second opens the fallback screen.
            override fun onFailed(adPlacement: String, message: String): Boolean {
                if (DebugConfig.isDebug) {
                    Log.i("SplashAdLog", "SplashActivity loadSplashAd() onFailed() $adPlacement message = $message")
                }
                if (retryCount < 1) {
                    retryCount++
                    loadSplashAd()
                    return true
                }
                // Drops any pending message, so the timer cannot also navigate after the fallback
                // screen starts.
                handler.removeCallbacksAndMessages(null)
                NativeAdInterstitialActivity.startFromType(this@SplashActivity, 1001)
                MobclickAgent.onEvent(this@SplashActivity, "SplashActivity", "AdFailed")
                return false
            }

        }, this)
    }

    /**
     * The only place that opens MainActivity. The container's child views, including any ad view,
     * are removed before the activity finishes.
     */
    fun goToMainIfLoggedIn() {
        if (inBackground) {
            return
        }
        val token =
            if (!UserSession.token.isNullOrEmpty()) {
                UserSession.token
            } else {
                MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
            }
        // With no token yet, loginRequired lets StartupCallback move on once the session arrives.

        if (!token.isNullOrEmpty()) {
            startActivity(
                ActivityIntent(
                    this,
                    MainActivity::class.java
                )
            )
            (findCachedView(R.id.container) as FrameLayout).removeAllViews()
            finish()
        } else {
            loginRequired = true
        }
    }

    /**
     * Builds the Bearer header from the same two token sources as onCreate. The parsed response is
     * stored through UserInfoCallback.
     */
    fun loadUserInfo() {

        val authorization = StringBuilder("Bearer ").append(
            if (!UserSession.token.isNullOrEmpty()) {
                UserSession.token
            } else {
                MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
            }
        ).toString()
        userApi.getUserInfo(authorization).enqueue(UserInfoCallback("getUserInfo"))
    }

    /**
     * Rebuilds the shared EarnCoinFragment.taskList from the server array. It keeps only ids in
     * TaskRepository.supportedIds, adjusts each status, then sorts the list.
     */
    private fun loadTaskInfo() {
        val authorization = StringBuilder("Bearer ").append(
            if (!UserSession.token.isNullOrEmpty()) {
                UserSession.token
            } else {
                MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
            }
        ).toString()
        taskApi.getTaskList(authorization).enqueue(object : ApiCallback("requestTaskInfo") {
            override fun onSuccess(data: Any) {
                // A payload that is not a JSONArray returns before the clear, so the existing list
                // stays untouched.
                val array = data as? JSONArray ?: return
                EarnCoinFragment.taskList.clear()
                for (i in 0 until array.length()) {
                    val id = array.getJSONObject(i).optInt("id")
                    if (TaskRepository.supportedIds.contains(id)) {
                        // Id 26 is dropped entirely while FeatureFlags.adEnabled is false.
                        if (id == 26 && FeatureFlags.adEnabled.not()) {
                            continue
                        }
                        val bigTitle = array.getJSONObject(i).optString("big_title")
                        val smallTitle = array.getJSONObject(i).optString("small_title")
                        val iconUrl = array.getJSONObject(i).optString("icon_url")
                        val coins = array.getJSONObject(i).optInt("coins")
                        var status = array.getJSONObject(i).optInt("status")
                        val type = array.getJSONObject(i).optInt("task_type")
                        val isDouble = array.getJSONObject(i).optInt("is_double")
                        val orderIndex = array.getJSONObject(i).optInt("order_index")
                        val buttonText = array.getJSONObject(i).optString("button_text")
                        // Id 73 also publishes its coin value on WPApplication.
                        if (id == 73) {
                            WPApplication.idiomRedPacketCoins = coins
                        }
                        // Warms Glide's disk cache for each icon, so the list can show it without
                        // another download.
                        Glide.with(applicationContext).load(iconUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).preload()
                        // A status of 0 from the server is replaced by one derived from the task id
                        status = if (status == 0) {
                            // For ids 27 to 30, the result depends on today's steps against 2000,
                            // 6000, 10000 and 20000. With 7000 steps, id 28 becomes 1 and id 29
                            // becomes 3. Ids outside every list keep 0.
                            if (id == 33
                                || id == 36
                                || id == 34
                                || id == 68
                            ) {
                                5
                            } else if (id == 26
                                || id == 25
                                || id == 32
                                || id == 31
                            ) {
                                1
                            } else if (id == 27) {
                                if (StepCoinStore.todaySteps() >= 2000) 1 else 3
                            } else if (id == 28) {
                                if (StepCoinStore.todaySteps() >= 6000) 1 else 3
                            } else if (id == 29) {
                                if (StepCoinStore.todaySteps() >= 10000) 1 else 3
                            } else if (id == 30) {
                                if (StepCoinStore.todaySteps() >= 20000) 1 else 3
                            } else {
                                status
                            }
                        } else {
                            status
                        }
                        // Applied after the zero mapping, so it only affects a server status of 2
                        // for id 32.
                        if (status == 2 && id == 32) {
                            status = 4
                        }
                        // TaskRepository turns the raw ints into the group, state and action
                        // values before the item is built.
                        EarnCoinFragment.taskList.add(
                            TaskItem(
                                TaskRepository.groupOf(id),
                                bigTitle,
                                smallTitle,
                                iconUrl,
                                coins,
                                TaskRepository.stateOf(status),
                                TaskRepository.actionTypeOf(type),
                                isDouble,
                                orderIndex,
                                buttonText
                            )
                        )
                    }
                }
                // Sorted in place on the shared list, once all items have been added.
                EarnCoinFragment.taskList.sortWith(TaskOrderComparator())
            }
        })
    }

    /**
     * Tasks in different display states sort by ascending rank. CAN_RECEIVE and NOT_ENOUGH count as
     * one group, and within a group higher orderIndex comes first, then more coins. For example,
     * orderIndex 5 precedes 3, and at equal index 200 coins precede 50. Null items compare as
     * equal.
     */
    internal class TaskOrderComparator : Comparator<TaskItem?> {
        override fun compare(o1: TaskItem?, o2: TaskItem?): Int {
            val value: Int
            if (o1 != null && o2 != null) {
                val state1 = o1.state
                val state2 = o2.state
                // CAN_RECEIVE and NOT_ENOUGH count as the same group
                if (state1 == state2 || (state1 == TaskStatus.CAN_RECEIVE && state2 == TaskStatus.NOT_ENOUGH) || (state1 == TaskStatus.NOT_ENOUGH && state2 == TaskStatus.CAN_RECEIVE)) {
                    val index1 = o1.orderIndex
                    val index2 = o2.orderIndex
                    value = if (index1 == index2) {
                        o2.coins - o1.coins
                    } else {
                        index2 - index1
                    }
                } else {
                    // Items in different groups are ordered by state rank alone, lower rank first,
                    // whatever their orderIndex or coins.
                    value = state1.rank - state2.rank
                }
            } else {
                value = 0
            }
            return value
        }
    }

    /**
     * Parses the string form of the response data into UserInfo and replaces the session's user
     * info with it.
     */
    class UserInfoCallback(tag: String) : ApiCallback(tag) {
        @SuppressLint("SetTextI18n")
        override fun onSuccess(data: Any) {
            UserSession.userInfo = Gson().fromJson(data.toString(), UserInfo::class.java)
        }
    }

    /**
     * Only message 1000 is handled, and only while no splash ad request has been started.
     */
    override fun handleMessage(msg: Message) {

        if (splashAdStarted) {
            return
        }

        when (msg.what) {
            1000 -> {
                goToMainIfLoggedIn()
            }
        }
    }

    /**
     * Applies ImmersionBar's default status bar setup to this activity.
     */
    override fun initStatusBar() {
        ImmersionBar.with(this).init()
    }

    /**
     * Created lazily on the first lookup. It maps each view id to its view.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Caches each view found by id. A null result is stored too, but because the check is for
     * null, that id is searched again on the next call.
     */
    fun findCachedView(cacheId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![cacheId]
        if (v == null) {
            v = findViewById(cacheId)
            viewCache!![cacheId] = v
        }
        return v
    }

    /**
     * Does not call super, so back never simply closes this screen. It tries the exit only when no
     * fallback message is pending and no splash ad was requested.
     */
    override fun onBackPressed() {
        if (handler.hasMessages(1000).not() && splashAdStarted.not()) {
            goToMainIfLoggedIn()
        }
    }

    /**
     * After any stop, returning to the foreground clears pending messages and tries the exit at
     * once, without waiting for the ad.
     */
    override fun onStart() {
        super.onStart()
        inBackground = false
        if (stopped) {
            handler.removeCallbacksAndMessages(null)
            goToMainIfLoggedIn()
        }
    }

    /**
     * Sets both flags. Only inBackground is cleared again in onStart.
     */
    override fun onStop() {
        super.onStop()
        stopped = true
        inBackground = true
    }

}
