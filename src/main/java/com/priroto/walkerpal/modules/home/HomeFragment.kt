/*
 * Runs the home screen of a step-and-coin rewards app: it shows today's steps and coin balance,
 * random coin bubbles, a seven-day check-in row, a double-coin timer, a withdraw hint, a red
 * packet, an express ad and a break-through module, and turns taps into coin-award requests.
 * onViewCreated wires listeners and does the first loads. refreshPage reruns most of them on
 * resume while visible, on becoming visible while resumed, and on login events. Each award
 * response updates UserSession.coins, calls refreshCoinViews, then opens a success alert chosen by
 * ad platform and NativeAdStyle. Shared state includes the view cache, signList and currentSignDay
 * (read by trySign), the dialogShowing flag (read by checkRedPacket) and MMKV keys that keep daily
 * counters across launches.
 */
package com.priroto.walkerpal.modules.home

import android.animation.ValueAnimator
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import lib.app.core.ad.FeatureFlags
import base.app.core.ad.express.AdManager
import app.core.lib.ads.loader.AdManager2
import walk.app.core.ad.loader.AdViewCallback
import app.walker.core.ad.reward.RewardVideoManager
import lib.app.core.config.RemoteConfig
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import base.app.core.net.ApiService
import base.app.core.net.CoinApi
import base.app.core.net.CustomDns
import base.app.core.net.StepApi
import base.app.core.step.ShowRedEvent
import base.app.core.step.StepCoinStore
import base.app.core.step.StepsRefreshedEvent
import base.app.core.ui.common.view.CountDownTextTimer
import base.app.core.ui.home.AppWallListener
import base.app.core.ui.home.RedPacketDelayRunnable
import base.app.core.ui.home.RewardAdCallback
import base.app.core.ui.home.RewardVideoCallbacks
import base.app.core.ui.home.SignCallback
import base.app.core.ui.home.SignDoubleCallback
import base.app.core.ui.home.StepInfoCallback
import base.app.core.ui.home.TaskCoinsCallback
import base.app.core.ui.home.TaskInfoCallback
import base.app.main.home.model.checkin.CheckInInfo
import base.app.main.home.model.checkin.SignStatus
import walk.app.core.ui.account.LoginEvent
import app.walk.pal.base.NativeAdStyle
import app.walker.core.common.ActivityIntent
import app.walker.core.common.DebugConfig
import walk.app.core.common.EventTracker
import app.walker.core.common.UserSession
import app.walk.pal.util.ApiExtensions
import com.airbnb.lottie.LottieAnimationView
import com.pw.us.Setting
import com.priroto.walkerpal.MainActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication
import com.priroto.walkerpal.common.NativeAdGetCoinAlert
import com.priroto.walkerpal.common.view.BreakThroughView
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.home.alert.CheckInAlert
import com.priroto.walkerpal.modules.home.alert.GetCoinSuccessAlert
import com.priroto.walkerpal.modules.home.alert.GetCoinsLimitAlert
import com.priroto.walkerpal.modules.home.alert.GetRandomCoinSuccessAlert
import com.priroto.walkerpal.modules.home.view.WalkProgressView
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.widget.WalkCoinCollectWidget
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.random.Random
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit

/**
 * Implements BreakThroughListener, so BreakThroughView reports a claimed level reward through
 * onBreakThrough.
 */
class HomeFragment : Fragment(), BreakThroughView.BreakThroughListener {
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a MainActivity, or the cast throws ClassCastException. Most methods
        // depend on this reference, including its mHandler for delayed work.
        this.activity = context as MainActivity
    }

    /**
     * Each fragment instance builds its own client with the auth interceptor and CustomDns.
     * stepApi below uses the same setup and base URL.
     */
    private val coinApi: CoinApi = Retrofit.Builder()
        .client(OkHttpClient.Builder()
            .addInterceptor(ApiParams.AuthInterceptor)
            .dns(CustomDns())
            .build())
        .baseUrl("https://coins.example/")
        .build().create(CoinApi::class.java)

    /**
     * Used only for the first-day step fetch in onViewCreated, whose result goes to
     * StepInfoCallback.
     */
    private val stepApi: StepApi = Retrofit.Builder()
        .client(OkHttpClient.Builder()
            .addInterceptor(ApiParams.AuthInterceptor)
            .dns(CustomDns())
            .build())
        .baseUrl("https://coins.example/")
        .build().create(StepApi::class.java)
    /**
     * Set in onAttach; any use before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity
    /**
     * Maps a view id to the view found for it; entries may hold null. It is filled and read only
     * through findViewCached.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /** 金币浮动动画 */
    private var coinFloatAnimator: ValueAnimator? = null

    /** 按钮脉冲闪烁动画 */
    private var buttonPulseAnimator: ValueAnimator? = null

    /**
     * Pulses the withdraw label when a cashout tip is enabled in checkWithdrawTip. It is cancelled
     * and replaced on each such match, and cancelled in onDestroyView.
     */
    private var withdrawPulseAnimator: ValueAnimator? = null

    /** 转盘按钮脉冲动画 */
    private var turnImgPulseAnimator: ValueAnimator? = null

    /** 随机金币 View，按位置存放 */
    private val coinViews = LinkedHashMap<Int, TextView?>()

    /** 随机金币 Map */
    private val randomCoinMap = mutableMapOf<Int, RandomCoinInfo>()

    /** 主按钮点击状态 */
    var mainButtonState = SignButtonState.SHOULD_LOGIN

    /**
     * Built from one getRandomCoinsInfo entry and stored as the tag of the bubble view at the same
     * position. position is the coinViews key, 0 to 3.
     */
    data class RandomCoinInfo(
        val taskId: Int,
        val taskType: Int,
        val coins: Int,
        val position: Int,
        val status: Int,
        val doubleCoinsEnable: Int
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        /**
         * attachToRoot is false because the fragment manager adds the returned view to the
         * container itself.
         */
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * The annotation only marks the method. The delayed widget block still checks SDK_INT at
     * runtime and takes a separate path below 26.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sends the analytics event only when neither memory nor MMKV holds a login token.
        if (savedToken().isNullOrEmpty()) {
            MobclickAgent.onEvent(activity, "HomeFragment", "UnSignin")
        }

        // 提现提示灯
        checkWithdrawTip()

        // 随机金币
        loadRandomCoinsInfo()

        // 金币信息
        loadCoinsInfo()

        // 新用户步数显示
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Compares only the day of the month. For example, stored 5 and today 5 takes the else
        // branch and fetches steps again; stored 5 and today 6 zeroes the default count. The -1
        // default means a first run also takes the else branch and records today.
        if (MMKV.defaultMMKV().getInt("MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT_SHOW_DAY", -1) != -1
            && MMKV.defaultMMKV().getInt("MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT_SHOW_DAY", -1) != today) {
            defaultStepCount = 0
            MMKV.defaultMMKV().putInt("MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT", 0)
        } else {
            MMKV.defaultMMKV().putInt("MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT_SHOW_DAY", today)
            // StepInfoCallback gets this fragment so it can act on it when the step info arrives.
            stepApi.getStepInfo().enqueue(StepInfoCallback(this, "getStepInfo"))
        }

        // 主按钮
        (findViewCached(R.id.mainButton) as Button).setOnClickListener(MainButtonClickListener(0, this))
        // 提现
        findViewCached(R.id.withdrawClickView)!!.setOnClickListener(MainButtonClickListener(1, this))

        // 7sign
        loadSignList()

        // 用于接收添加 widget 成功的回调
        val filter = IntentFilter()
        // The action must match the Intent given to requestPinAppWidget below and the check in
        // WidgetSuccessReceiver, or the success broadcast is not delivered or not counted.
        filter.addAction("com.walkpay.widget.success.CALLBACK")
        // Registered on the activity and unregistered in onDestroyView; the two calls must stay
        // paired, since unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        activity.registerReceiver(widgetReceiver, filter)

        // 显示添加 widget 提示弹窗
        if (MMKV.defaultMMKV().getBoolean("MMKV_KEY_NEED_SHOW_WIDGET_DIALOG", false)) {
            // Posted on the activity's handler, so the 2000 ms delay is not cancelled by this
            // fragment's onStop. The flag is cleared only on the API 26+ path, so on older
            // releases the prompt is attempted again at every view creation.
            activity.mHandler.postDelayed({
                EventTracker.track(activity, "widget_prompt", "timing_right")
                val sdkInt = Build.VERSION.SDK_INT
                if (sdkInt < 26) {
                    EventTracker.track(activity, "widget_prompt", "android_version_wrong_$sdkInt")
                } else {
                    val appWidgetManager = activity.getSystemService(AppWidgetManager::class.java)
                    val name = ComponentName(activity, WalkCoinCollectWidget::class.java)
                    // isRequestPinAppWidgetSupported is false when the current launcher cannot pin
                    // widgets; that case is tracked and the flag is still cleared.
                    if (appWidgetManager.isRequestPinAppWidgetSupported) {
                        EventTracker.track(activity, "widget_prompt", "pageview")
                        EventTracker.track(activity, "widget_prompt", "home")
                        val intent = Intent("com.walkpay.widget.success.CALLBACK")
                        // FLAG_ONE_SHOT lets the success broadcast fire at most once.
                        // FLAG_IMMUTABLE keeps the launcher from changing the intent.
                        appWidgetManager.requestPinAppWidget(name, null,
                            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE))
                    } else {
                        EventTracker.track(activity, "widget_prompt", "rom_wrong")
                    }
                    MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_WIDGET_DIALOG", false)
                }
            }, 2000)
        }

        // 转盘按钮
        (findViewCached(R.id.turnImg) as ImageView).setOnClickListener(MainButtonClickListener(2, this))
        // 闯关
        (findViewCached(R.id.breakThroughView) as BreakThroughView).setBreakThroughClickListener(this)

        // 转盘按钮脉冲闪烁
        if (FeatureFlags.adEnabled) {
            (findViewCached(R.id.turnImg) as ImageView).visibility = View.VISIBLE
            // Cancels any earlier pulse so that a second onViewCreated does not leave two
            // animators scaling the same view. The scale runs 1.0 to 1.1 in 800 ms, then back,
            // without end.
            turnImgPulseAnimator?.cancel()
            turnImgPulseAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                duration = 800
                addUpdateListener {
                    val scale = it.animatedValue as Float
                    findViewCached(R.id.turnImg)?.scaleX = scale
                    findViewCached(R.id.turnImg)?.scaleY = scale
                }
            }
            turnImgPulseAnimator?.start()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so the @Subscribe handlers run only
        // while the fragment is started.
        EventBus.getDefault().register(this)

        if (DebugConfig.isDebug) Log.i("LoginLog", "HomeFragment 重要信息 onStart()")

        // isPendingDelayedLogin is a public flag set outside this method. It is cleared only once
        // a token exists, so the deferred fetch runs at most once per set.
        if (isPendingDelayedLogin) {
            if (!savedToken().isNullOrEmpty()) {
                isPendingDelayedLogin = false

                if (DebugConfig.isDebug) Log.i("LoginLog", "HomeFragment 重要信息 onStart() 开启延迟")

                // The 500 ms delay runs on the activity's handler, so onStop's
                // removeCallbacksAndMessages on the fragment handler does not cancel it.
                activity.mHandler.postDelayed({
                    if (DebugConfig.isDebug) Log.i("LoginLog", "HomeFragment 重要信息 onStart() 延迟结束，开始请求")

                    // Builds the header from savedToken, which also covers a token that exists
                    // only in MMKV.
                    coinApi.getTaskList("Bearer " + savedToken()).enqueue(TaskInfoCallback(this, "requestTaskInfo"))
                    loadSignList()
                }, 500)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (DebugConfig.isDebug) Log.i("HomeFragment", "onResume" + userVisibleHint)

        // userVisibleHint is false while this page is off screen in a pager. Together with
        // setUserVisibleHint below, this refreshes once the fragment is both resumed and visible,
        // whichever happens last.
        if (userVisibleHint) {
            refreshPage()
        }
    }

    /**
     * Written from outside this method and consumed by onStart.
     */
    var isPendingDelayedLogin = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Handles the case where the page becomes visible after onResume has already run.
        if (isVisibleToUser && isResumed) {
            refreshPage()
        }
    }

    override fun onStop() {
        super.onStop()
        // Must match the register call in onStart, or EventBus keeps a reference to a stopped
        // fragment.
        EventBus.getDefault().unregister(this)

        // Only removes work posted on this fragment's handler, such as the red packet runnable and
        // ad retries. Work posted on activity.mHandler still runs after onStop.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The countdown, the animators and the receiver all reach views through findViewCached, so
        // they are stopped before the view hierarchy goes away.
        fetchCountDown?.cancel()

        coinFloatAnimator?.cancel()
        withdrawPulseAnimator?.cancel()
        stopButtonPulse()
        turnImgPulseAnimator?.cancel()

        activity.unregisterReceiver(widgetReceiver)
        // Clearing drops references to the destroyed views, so a later view creation looks up
        // fresh views instead of reusing stale ones.
        viewCache?.clear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        // A login changes every request this page makes, so the whole page is reloaded.
        refreshPage()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRedEvent(event: ShowRedEvent) {
        // The persisted flag lets this event schedule the red packet at most once per MMKV store.
        // The delay is the remote seconds times 1000; the default of 0 posts it right away.
        if (!MMKV.defaultMMKV().getBoolean("MMKV_KEY_HAS_SHOW_RED_PACKET", false)) {
            MMKV.defaultMMKV().putBoolean("MMKV_KEY_HAS_SHOW_RED_PACKET", true)

            redPacketShown = true

            // Posted on the activity's handler, so onStop does not cancel it.
            activity.mHandler.postDelayed(RedPacketDelayRunnable(this),
                RemoteConfig.getInt("redpocket_alert_duration_seconds", 0) * 1000L)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStepsRefreshedEvent(event: StepsRefreshedEvent) {
        // Passes false, so only the local step text and progress are redrawn, without a
        // checkStepCoins request.
        updateStepDisplay(false)
    }

    /**
     * 金币信息
     */
    private fun loadCoinsInfo() {
        // Logged-out users keep whatever balance is already shown.
        if (!UserSession.isLoggedIn()) {
            return
        }
        coinApi.getCoinsInfo(UserSession.authorization()).enqueue(object : ApiCallback("getCoinsInfo") {
            override fun onSuccess(data: Any) {
                val json = data as? JSONObject
                // A null body gives coins 0 and rate 10000. A body without the rate key gives rate
                // 0, since optInt returns 0, and refreshCoinViews then shows "0" money.
                UserSession.coins = json?.optInt("coins") ?: 0
                UserSession.rate = json?.optInt("rate") ?: 10000
                refreshCoinViews()
            }
        })
    }

    /**
     * 随机金币信息，未登录时显示默认金币
     */
    private fun loadRandomCoinsInfo() {
        // Logged out: the four bubbles show fixed amounts with click mode 0, and no request is
        // made.
        if (savedToken().isNullOrEmpty()) {
            coinViews[0] = findViewCached(R.id.coinLeftTop) as TextView?
            coinViews[1] = findViewCached(R.id.coinLeftBottom) as TextView?
            coinViews[2] = findViewCached(R.id.coinRightTop) as TextView?
            coinViews[3] = findViewCached(R.id.coinRightBottom) as TextView?
            var index = 0
            // LinkedHashMap keeps insertion order, so index walks 0 to 3 in step with the keys set
            // just above.
            for (coinView in coinViews.values) {
                coinViews[index]?.visibility = View.VISIBLE
                coinView?.setOnClickListener(RandomCoinClickListener(0, this))
                index++
            }
            coinViews[0]?.text = "266"
            coinViews[1]?.text = "353"
            coinViews[2]?.text = "404"
            coinViews[3]?.text = "396"
            // Placeholder bubbles are always visible here, so the float animation always starts.
            startCoinFloat()
            return
        }
        // Logged in: the same four views are rebound with click mode 1, and visibility is decided
        // by the server response.
        coinViews[0] = findViewCached(R.id.coinLeftTop) as TextView?
        coinViews[1] = findViewCached(R.id.coinLeftBottom) as TextView?
        coinViews[2] = findViewCached(R.id.coinRightTop) as TextView?
        coinViews[3] = findViewCached(R.id.coinRightBottom) as TextView?
        for (coinView in coinViews.values) {
            coinView?.setOnClickListener(RandomCoinClickListener(1, this))
        }
        // The response is a JSON array with one entry per bubble; a body that is not an array is
        // ignored.
        coinApi.getRandomCoinsInfo("Bearer " + savedToken(), ApiParams.commonParams())
            .enqueue(object : ApiCallback("getRandomCoinsInfo") {
                override fun onSuccess(data: Any) {
                    val array = data as? JSONArray
                    if (array != null) {
                        randomCoinMap.clear()
                        var hasCoins = false
                        for (i in 0 until array.length()) {
                            val taskId = array.getJSONObject(i).optInt("task_id")
                            val taskType = array.getJSONObject(i).optInt("task_type")
                            val coins = array.getJSONObject(i).optInt("coins")
                            val position = array.getJSONObject(i).optInt("position")
                            val status = array.getJSONObject(i).optInt("status")
                            val isDouble = array.getJSONObject(i).optInt("is_double")
                            // Only entries with status 0 and positive coins are shown. The others
                            // turn INVISIBLE, which keeps their layout space, and lose their tag
                            // and text. A position outside 0 to 3 finds no view and is skipped.
                            if (status == 0 && coins > 0) {
                                coinViews[position]?.tag = RandomCoinInfo(taskId, taskType, coins, position, status, isDouble)
                                coinViews[position]?.visibility = View.VISIBLE
                                coinViews[position]?.text = coins.toString()
                                hasCoins = true
                            } else {
                                coinViews[position]?.tag = null
                                coinViews[position]?.visibility = View.INVISIBLE
                                coinViews[position]?.text = null
                            }
                            if (DebugConfig.isDebug) Log.d("DebugLog", "randomCoinsMap: " + randomCoinMap[i])
                        }
                        // Floats only when at least one bubble is shown; otherwise a running float
                        // is stopped.
                        if (hasCoins) {
                            startCoinFloat()
                        } else {
                            coinFloatAnimator?.cancel()
                        }
                    }
                }
            })
    }

    /**
     * Set true by trySign when it starts a sign request; trySign never resets it.
     */
    var signChecking = false
    /**
     * 1-based day from the server's current_day. trySign reads it as an index into signList.
     */
    var currentSignDay = 1

    /**
     * Count of signed days from the server, passed on to CheckInAlert.
     */
    var signDays = 0
    /**
     * Sorted by day after each load, so index currentSignDay - 1 picks the current day.
     */
    val signList = mutableListOf<CheckInInfo>()

    private var checkInItem: CheckInInfo? = null

    private var defaultStepCount = 0
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. onStop
     * clears everything posted to it.
     */
    private val handler = Handler()

    /**
     * 当天未签到时发起签到，签到请求结束前保持加锁
     */
    fun trySign() {
        // isLocked is true while any thread holds the lock, so a call made while a sign request is
        // in flight returns at once.
        if (!lock.isLocked) {
            lock.lock()

            // An empty list or a day of 0 (current_day missing from a non-null response) ends here
            // and releases the lock.
            if (signList.isNotEmpty() && currentSignDay > 0) {
                if (signList.size >= currentSignDay && !signChecking) {
                    signChecking = true

                    // currentSignDay is 1-based, while signList is sorted by day and 0-based.
                    // For example, current day 3 reads signList[2]. The size check above keeps
                    // this index in range.
                    val checkInItem: CheckInInfo = signList[currentSignDay - 1]

                    // Days already signed fall through to the final unlock without a request.
                    if (checkInItem.status == SignStatus.NOT_CHECKED) {

                        if (DebugConfig.isDebug) Log.i("checkInfoCache", "start check checkInfo==null? false")

                        if (!UserSession.isLoggedIn()) {
                            // Unlocks before returning, so a later logged-in call can sign.
                            lock.unlock()
                            return
                        }

                        val signCallback = SignCallback(this, checkInItem, "sign")
                        val signCall = coinApi.sign(
                            UserSession.authorization(),
                            checkInItem.taskId,
                            checkInItem.taskType,
                            checkInItem.day,
                            0,
                            ApiParams.commonParams()
                        )
                        // Returns with the lock still held and signChecking set; nothing in this
                        // method releases either on this path.
                        signCall.enqueue(signCallback)
                        return
                    }
                }
            }
            // Every path that sends no request releases the lock here.
            lock.unlock()
        }
    }

    /**
     * Initialized at construction, so it exists before any trySign call even though it is declared
     * after that method.
     */
    val lock = ReentrantLock()

    /**
     * 领取任务金币
     */
    fun claimTaskCoins() {
        if (UserSession.isLoggedIn()) {
            // Sends a fixed task id and type; logged-out calls do nothing. The result goes to
            // TaskCoinsCallback.
            coinApi.doTask(UserSession.authorization(), 15, 7, 0).enqueue(TaskCoinsCallback(this))
        }
    }

    /**
     * 翻倍领取金币，传入签到信息时为签到翻倍
     */
    fun claimDoubleReward(taskId: Int, taskType: Int, steps: Int? = null, position: Int? = null, info: CheckInInfo? = null) {
        // Without check-in info, sends doTask with 1 as the fourth argument (the single-claim
        // calls pass 0) and forwards steps and position. This path uses savedToken and skips the
        // login check that the signDouble path has.
        if (info == null) {
            coinApi.doTask("Bearer " + savedToken(), taskId, taskType, 1, steps, position)
                .enqueue(RewardAdCallback(this, "loadRewardAd"))
        } else if (UserSession.isLoggedIn()) {
            // With check-in info and a login, sends the double request for that day.
            // SignDoubleCallback receives the same info.
            coinApi.signDouble(UserSession.authorization(), info.taskId, info.taskType, info.day)
                .enqueue(SignDoubleCallback(this, info, "signDouble"))
        }
    }

    /**
     * 页面刷新
     */
    fun refreshPage() {

        // 步数显示
        updateStepDisplay(true)

        // 提现提示灯
        checkWithdrawTip()

        // 随机金币
        loadRandomCoinsInfo()

        // 金币信息
        loadCoinsInfo()

        // 7sign
        loadSignList()

        // 二倍金币
        updateDoubleCoinButton()

        // 红包
        checkRedPacket()

        // 重置信息流广告重试次数
        expressRetryCount = 0

        // 加载信息流广告
        loadExpressAd()

        // 应用墙奖励
        if (MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_INSTALL_COUNT", 0) > 0
            || MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_CHECKIN_COUNT", 0) > 0) {
            // showWallReward uses up one pending reward per call, so several pending rewards are
            // paid over several refreshes.
            showWallReward()
        }

        // 刷新闯关模块
        (findViewCached(R.id.breakThroughView) as BreakThroughView).refreshLevels()

        // Counted on every refresh, including those triggered by login events.
        MobclickAgent.onEvent(activity, "HomeFragment", "PageViewed")
    }

    /**
     * 二倍金币按钮，开启后 30 分钟内显示倒计时
     */
    private fun updateDoubleCoinButton() {
        // Default 0 makes elapsed huge, so a user who never doubled sees the "open" state.
        val lastDoubleTime = MMKV.defaultMMKV().getLong("MMKV_LAST_DOUBLE_TIME", 0L)
        val elapsed = System.currentTimeMillis() - lastDoubleTime
        // 30 minutes in milliseconds. Example: doubled at T and now T+600000, so elapsed is
        // 600000, which is below 1800000; the countdown then runs for 1200000 ms.
        val doubleDuration = 1800000L
        val doubleView: ImageView?
        val listener: View.OnClickListener?
        if (elapsed < doubleDuration) {
            fetchCountDown?.cancel()
            // Ticks every 41 ms on the nextFetchTime text. On finish it calls this method again,
            // which then takes the else branch and switches to the "open" state.
            fetchCountDown = CountDownTextTimer(doubleDuration - elapsed, 41L,
                findViewCached(R.id.nextFetchTime) as TextView?, "", { updateDoubleCoinButton() })
            fetchCountDown?.start()
            // During the countdown the listener is null, so tapping the animation does nothing.
            doubleView = findViewCached(R.id.doubleCoinAnimation) as LottieAnimationView?
            listener = null
        } else {
            (findViewCached(R.id.nextFetchTime) as TextView?)?.text = "开启双倍"
            (findViewCached(R.id.doubleCoinAnimation) as LottieAnimationView?)?.playAnimation()
            // Returns when the animation view is missing, which also skips the final
            // setOnClickListener.
            doubleView = findViewCached(R.id.doubleCoinAnimation) as LottieAnimationView? ?: return
            listener = View.OnClickListener {
                MobclickAgent.onEvent(activity, "HomeFragment", "DoubleButton")
                // Logged out: shows the login prompt dialog when the remote flag is 1, otherwise
                // opens the login page directly.
                if (savedToken().isNullOrEmpty()) {
                    val context: Context = activity
                    if (RemoteConfig.getInt("login_prompt_enable", 0) == 1) {
                        MobclickAgent.onEvent(context, "LoginPrompt", "Pageview")

                        val dialog = SimpleAlert(
                            context, "需要登录\n" +
                                    "登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.",
                            "登录", "取消")

                        dialog.confirmCallback = {
                            MobclickAgent.onEvent(context, "LoginPrompt", "Confirm")
                            context.startActivity(
                                ActivityIntent(context, LoginPathChooseActivity::class.java)
                                    .putExtra("notSplashLogin", true))
                        }

                        dialog.cancelCallback = {
                            MobclickAgent.onEvent(context, "LoginPrompt", "Cancel")
                        }

                        dialog.show()
                    } else {
                        context.startActivity(
                            ActivityIntent(context, LoginPathChooseActivity::class.java)
                                .putExtra("notSplashLogin", true))
                    }
                } else if (FeatureFlags.adEnabled) {
                    // With ads on, the double is granted only when the reward callback reports
                    // true. Storing the time and calling this method again starts the 30-minute
                    // countdown.
                    showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", {}, "VideoAd", {
                        if (it) {
                            (findViewCached(R.id.doubleCoinAnimation) as LottieAnimationView).setOnClickListener(null)
                            MMKV.defaultMMKV().putLong("MMKV_LAST_DOUBLE_TIME", System.currentTimeMillis())
                            updateDoubleCoinButton()
                            Toast.makeText(activity, "接下来拼命赚金币吧，全部双倍哦~", Toast.LENGTH_LONG).show()
                        }
                    })
                } else {
                    (findViewCached(R.id.doubleCoinAnimation) as LottieAnimationView).setOnClickListener(null)
                    MMKV.defaultMMKV().putLong("MMKV_LAST_DOUBLE_TIME", System.currentTimeMillis())
                    updateDoubleCoinButton()
                    Toast.makeText(activity, "接下来拼命赚金币吧，全部双倍哦~", Toast.LENGTH_LONG).show()
                }
            }
        }
        // Applies the listener chosen above; in the countdown branch that is null.
        doubleView!!.setOnClickListener(listener)
    }

    /**
     * 按 id 缓存页面中的 View
     */
    fun findViewCached(id: Int): View? {
        // The cache is created lazily and never nulled; onDestroyView clears it
        // instead.
        if (null == viewCache) {
            viewCache = HashMap()
        }

        var result = viewCache!![id]
        if (null == result) {
            // Returns null before onCreateView or after onDestroyView, when the fragment has no
            // view, and caches nothing then.
            val root = view ?: return null
            result = root.findViewById(id)
            // Stores even a null result; a later call finds null again and repeats the lookup.
            viewCache!![id] = result
        }

        return result
    }

    /**
     * 展示签到弹框
     *
     * @param info 签到信息
     */
    fun showCheckInAlert(info: CheckInInfo) {
        if (DebugConfig.isDebug) Log.i("checkInfoCache", "showCheckinAlert")

        // Skips the dialog when the activity is finishing, since its window may already be gone.
        if (!activity.isFinishing) {
            val alert = CheckInAlert(activity, info, signDays, info.isDouble)

            alert.ownerActivity = activity

            // Confirming asks for the doubled check-in reward for the same day.
            alert.onConfirm = { claimDoubleReward(info.taskId, info.taskType, info = info) }
            alert.onDismiss = { dialogShowing = false }

            alert.show()

            // Set after show and cleared by onDismiss. checkRedPacket reads it to avoid stacking a
            // red packet on this dialog.
            dialogShowing = true
        }
    }

    var dialogShowing = false

    override fun onBreakThrough(reward: Int) {
        // Logged in with ads on: coins are credited only when the reward video callback reports
        // true. With ads off they are credited at once.
        if (!savedToken().isNullOrEmpty()) {
            if (FeatureFlags.adEnabled) {
                loadRewardVideo("AD_PLACEMENT_REWARD_VIDEO_BREAK_THROUGH", onReward = {
                }, callback = {
                    if (it) {
                        addCoinsFromBreakThrough(reward, "闯关金币已到账")
                    }
                }, onDone = null)
            } else {
                addCoinsFromBreakThrough(reward, "闯关金币已到账")
            }
        } else {
            // 未登录情况打开登录选择页
            val context: Context = activity
            if (RemoteConfig.getInt("login_prompt_enable", 0) == 1) {

                MobclickAgent.onEvent(context, "LoginPrompt", "Pageview")

                val dialog = SimpleAlert(
                    context, "需要登录\n" +
                            "登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.",
                    "登录", "取消")

                dialog.confirmCallback = {
                    MobclickAgent.onEvent(context, "LoginPrompt", "Confirm")
                    context.startActivity(
                        ActivityIntent(context, LoginPathChooseActivity::class.java)
                            .putExtra("notSplashLogin", true))
                }

                dialog.cancelCallback = {
                    MobclickAgent.onEvent(context, "LoginPrompt", "Cancel")
                }

                dialog.show()
            } else {
                context.startActivity(
                    ActivityIntent(context, LoginPathChooseActivity::class.java)
                        .putExtra("notSplashLogin", true))
            }
        }
    }

    fun addCoinsFromBreakThrough(goldcoin: Int, toast: String) {
        // The server returns the new balance and incr_coins; refreshCoinViews then redraws the
        // balance.
        coinApi.addCoins("Bearer " + savedToken(), goldcoin, 0).enqueue(object : ApiCallback("loadRewardAd") {
            override fun onSuccess(data: Any) {
                val json = data as? JSONObject
                UserSession.coins = json?.optInt("coins") ?: 0
                refreshCoinViews()
                val incrCoins = json?.optInt("incr_coins") ?: 0
                val breakThroughView = findViewCached(R.id.breakThroughView) as BreakThroughView
                // Stores the view's todayCount plus one under the break-through key, then
                // refreshLevels redraws the module.
                MMKV.defaultMMKV().putInt("MMKV_BREAKTHROUGH_TODAY_COUNT", breakThroughView.todayCount + 1)
                breakThroughView.refreshLevels()
                // Alert choice: any platform other than "TT" gets GetCoinSuccessAlert. For "TT",
                // style ordinal 0 gets the same alert, 1 and 2 get NativeAdGetCoinAlert with 1001
                // or 1002 as the third argument, and any other ordinal shows nothing.
                if (AdManager2.getPlatform("AD_PLACEMENT_EXPRESS_ALLINONE") != "TT") {
                    showGetCoinSuccessAlert(incrCoins, 0, toast, {}, { dialogShowing = false })
                } else {
                    when (NativeAdStyle.current().ordinal) {
                        0 -> showGetCoinSuccessAlert(incrCoins, 0, toast, {}, { dialogShowing = false })
                        1 -> {
                            val alert = NativeAdGetCoinAlert(activity, 1001, 1001, incrCoins, 0, toast)
                            alert.ownerActivity = activity
                            alert.closeCallback = { dialogShowing = false }
                            alert.show()
                            // Set after show and cleared by closeCallback, the same pattern as the
                            // check-in alert.
                            dialogShowing = true
                        }
                        2 -> {
                            val alert = NativeAdGetCoinAlert(activity, 1001, 1002, incrCoins, 0, toast)
                            alert.ownerActivity = activity
                            alert.closeCallback = { dialogShowing = false }
                            alert.show()
                            dialogShowing = true
                        }
                        else -> return
                    }
                }
            }
        })
    }

    private fun loadExpressAd() {
        val time = System.currentTimeMillis()
        // Throttle. Example: last view at 100000 and now 105000, so 5000 <= 10000 (default 10 s)
        // and the load is skipped. The initial lastAdViewedTime of 0 always passes.
        if (time - lastAdViewedTime <= RemoteConfig.getInt("home_express_refresh_seconds", 10) * 1000) {
            return
        }

        if (!FeatureFlags.adEnabled) {
            return
        }

        MobclickAgent.onEvent(activity, "HomeAd", "AdChance")

        AdManager.loadAd("AD_PLACEMENT_EXPRESS_HOME", object : AdViewCallback {
            override fun onAdClicked() {
                MobclickAgent.onEvent(activity, "HomeAd", "AdClicked")
            }

            override fun onAdViewed() {
                // Only an actual view restarts the throttle window; failures and clicks do not.
                lastAdViewedTime = System.currentTimeMillis()

                MobclickAgent.onEvent(activity, "HomeAd", "AdViewed")
            }

            override fun onAdFailed(message: String) {
                // At most three retries per refresh, 2000 ms apart. They are posted on the
                // fragment handler, so onStop cancels any still pending.
                if (expressRetryCount < 3) {
                    expressRetryCount++
                    handler.postDelayed({ loadExpressAd() }, 2000)
                }

                MobclickAgent.onEvent(activity, "HomeAd", "AdFailed_NoFill")
            }

        }, activity, findViewCached(R.id.adContainer) as FrameLayout)
    }

    private var expressRetryCount = 0
    /**
     * Epoch milliseconds of the last express ad view; 0 until the first view.
     */
    var lastAdViewedTime = 0L

    /**
     * 打开应用墙
     */
    fun openAppWall(amount: Int, typetip: String) {
        // The Setting takes the activity, a fixed id and placeholder, and an AppWallListener that
        // carries typetip back to this fragment.
        val setting = Setting(
            activity,
            106,
            "YOUR_APP_WALL_ID",
            AppWallListener(this, typetip))

        // amount is the coin figure given to the wall; both success alerts pass 3000.
        setting.setAppWallOpenCoin(amount)

        ApiExtensions.showAppWall(setting)
    }

    /**
     * 刷新金币相关 view
     */
    fun refreshCoinViews() {
        (findViewCached(R.id.currentCoinsTextView) as TextView).text = UserSession.coins.toString()
        (findViewCached(R.id.currentMoneyTextView) as TextView).text = if (UserSession.coins == 0 || UserSession.rate == 0)
            "0" else String.format("%.2f", UserSession.coins / (UserSession.rate.toFloat()))
    }

    /**
     * 检查是否需要显示红包
     */
    private fun checkRedPacket() {
        // The first call stores now as the last show time, so the interval below is measured from
        // the first check.
        var lastShowTime = MMKV.defaultMMKV().getLong("MMVK_USER_RED_LAST_SHOW_TIME", 0L)
        var canShow = false
        if (lastShowTime == 0L) {
            MMKV.defaultMMKV().putLong("MMVK_USER_RED_LAST_SHOW_TIME", System.currentTimeMillis())
            lastShowTime = System.currentTimeMillis()
        } else {
            val currentTime = System.currentTimeMillis()
            val calendar1 = Calendar.getInstance()
            val calendar2 = Calendar.getInstance()
            calendar1.timeInMillis = lastShowTime
            calendar2.timeInMillis = currentTime
            // 不是同一天时重置显示次数
            if (!(calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                        && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                        && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH))) {
                MMKV.defaultMMKV().putInt("MMKV_USER_RED_SHOW_COUNT", 0)
            }
        }
        if (FeatureFlags.adEnabled) {
            if (RemoteConfig.getInt("s_redpocket_enable", 0) != 0) {
                // Shown only during the first days after launch. Example: days 3 and first launch
                // 50 h ago gives 50/24 = 2, plus 1 = 3, and 3 >= 3 passes; at 72 h the day index
                // is 4 and it fails. A missing first-launch time counts as day 1.
                val days = RemoteConfig.getInt("s_redpocket_days", 0)
                val firstLaunchTime = MMKV.mmkvWithID("WalkerPalInterProcessKV", 2)
                    .getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
                if (days >= ((System.currentTimeMillis() - firstLaunchTime) / DateUtils.DAY_IN_MILLIS).toInt() + 1
                    && MMKV.defaultMMKV().getInt("MMKV_USER_RED_SHOW_COUNT", 0) < RemoteConfig.getInt("s_redpocket_count", 0)) {
                    val interval = RemoteConfig.getInt("s_redpocket_interval_seconds", 120)
                    // Interval defaults to 120 s, measured from the stored last show time. This
                    // method never updates that time after a show.
                    if (System.currentTimeMillis() - lastShowTime >= interval * 1000L) {
                        canShow = true
                    }
                }
            }
        }
        // Posted 7000 ms later on the fragment handler, so onStop cancels it. The flags keep it
        // from opening over a red packet or alert that is already showing.
        if (canShow && !redPacketShowing && !dialogShowing) {
            handler.postDelayed(RedPacketRunnable(this), 7000L)
        }
    }

    /**
     * Written outside this method; true blocks new red packet posts in checkRedPacket.
     */
    var redPacketShowing = false

    /**
     * 0 until checkWithdrawTip finds a cashable amount; after that it is never changed.
     */
    var withdrawAmount = 0

    /**
     * 提现提示灯
     */
    private fun checkWithdrawTip() {
        // Logged-out users get no withdraw hint update.
        if (!UserSession.isLoggedIn()) {
            return
        }
        val remindDays = RemoteConfig.getInt("withdraw_remind_days", 3)
        // Installed longer than remindDays: the plain label is shown and no request is made. With
        // the default 3, the threshold is 259200000 ms; the 1000L keeps the final product in Long.
        if (System.currentTimeMillis() - WPApplication.context.packageManager
                .getPackageInfo(WPApplication.context.packageName, 0).firstInstallTime
            > remindDays * 24 * 3600 * 1000L) {
            (findViewCached(R.id.withdrawTextView) as TextView).setBackgroundResource(2131165809)
            (findViewCached(R.id.withdrawTextView) as TextView).text = "提现"
            return
        }
        // Builds a separate client on each call, without the CustomDns used by the fields.
        Retrofit.Builder()
            .client(OkHttpClient.Builder()
                .addInterceptor(ApiParams.AuthInterceptor)
                .build())
            .baseUrl("https://coins.example/")
            .build().create(ApiService::class.java)
            .getWithdrawList(UserSession.authorization())
            .enqueue(object : ApiCallback("getWithdrawList") {
                override fun onSuccess(data: Any) {
                    val array = data as? JSONArray
                    // An empty or non-array response leaves the label as it is.
                    if (array != null && array.length() > 0) {
                        for (i in 0 until array.length()) {
                            val money = array.getJSONObject(i).optString("name")
                            if (array.getJSONObject(i).optInt("is_can_cash") != 0) {
                                // withdrawAmount is set only once, from the first cashable entry
                                // other than 0.3 and 1. A name that is not an integer falls back to 50.
                                if (withdrawAmount == 0 && (money != "0.3" && money != "1")) {
                                    try {
                                        withdrawAmount = money.toInt()
                                    } catch (e: NumberFormatException) {
                                        withdrawAmount = 50
                                    }
                                }
                                // The remote key is built from the entry name, for example
                                // "50_cashout_tips_enable". The first cashable entry with the tip
                                // enabled gets the highlighted label and pulse, and the method
                                // returns.
                                if (RemoteConfig.getInt(money + "_cashout_tips_enable", 0) == 1) {
                                    (findViewCached(R.id.withdrawTextView) as TextView).setBackgroundResource(2131165780)
                                    (findViewCached(R.id.withdrawTextView) as TextView).text = money + "元秒提"
                                    withdrawPulseAnimator?.cancel()
                                    withdrawPulseAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).apply {
                                        repeatCount = ValueAnimator.INFINITE
                                        repeatMode = ValueAnimator.REVERSE
                                        duration = 800
                                        addUpdateListener {
                                            val scale = it.animatedValue as Float
                                            findViewCached(R.id.withdrawTextView)?.scaleX = scale
                                            findViewCached(R.id.withdrawTextView)?.scaleY = scale
                                        }
                                    }
                                    withdrawPulseAnimator?.start()
                                    return
                                }
                            }
                        }
                        (findViewCached(R.id.withdrawTextView) as TextView).setBackgroundResource(2131165809)
                        (findViewCached(R.id.withdrawTextView) as TextView).text = "提现"
                    }
                }
            })
    }

    /**
     * 应用墙奖励到账
     */
    fun showWallReward() {
        // Pending install rewards take precedence: one is paid per call, and check-in rewards wait
        // until no install reward is left.
        if (MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_INSTALL_COUNT", 0) > 0) {
            if (DebugConfig.isDebug) Log.i("WPLog", "loadWallAd onReward--->showWallRewardDialog--MMKV_KEY_WALL_INSTALL_COUNT")
            // The count is decremented before the request is sent, whatever the request's outcome.
            MMKV.defaultMMKV().putInt("MMKV_KEY_WALL_INSTALL_COUNT",
                MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_INSTALL_COUNT", 1) - 1)
            // Fixed task id and type for this reward; the style-based alert choice follows the
            // same rules as for break-through coins.
            coinApi.doTask("Bearer " + savedToken(), 68, 2, 0).enqueue(object : ApiCallback("loadRewardAd") {
                override fun onSuccess(data: Any) {
                    val json = data as? JSONObject
                    UserSession.coins = json?.optInt("coins") ?: 0
                    refreshCoinViews()
                    val incrCoins = json?.optInt("incr_coins") ?: 0
                    if (AdManager2.getPlatform("AD_PLACEMENT_EXPRESS_ALLINONE") != "TT") {
                        showGetCoinSuccessAlert(incrCoins, 0, "应用墙金币已到账", {}, { dialogShowing = false })
                    } else {
                        when (NativeAdStyle.current().ordinal) {
                            0 -> showGetCoinSuccessAlert(incrCoins, 0, "应用墙金币已到账", {}, { dialogShowing = false })
                            1 -> {
                                // These native alerts get no closeCallback and do not set
                                // dialogShowing.
                                val dialog = NativeAdGetCoinAlert(activity, 1001, 1001, incrCoins, 0, "应用墙金币已到账")
                                dialog.ownerActivity = activity
                                dialog.show()
                            }
                            2 -> {
                                val dialog = NativeAdGetCoinAlert(activity, 1001, 1002, incrCoins, 0, "应用墙金币已到账")
                                dialog.ownerActivity = activity
                                dialog.show()
                            }
                            else -> return
                        }
                    }
                }
            })
        } else {
            // Nothing is pending in either counter, so nothing is requested.
            if (MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_CHECKIN_COUNT", 0) <= 0) {
                return
            }
            if (DebugConfig.isDebug) Log.i("WPLog", "loadWallAd onReward--->showWallRewardDialog--MMKV_KEY_WALL_CHECKIN_COUNT")
            MMKV.defaultMMKV().putInt("MMKV_KEY_WALL_CHECKIN_COUNT",
                MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_CHECKIN_COUNT", 1) - 1)
            // Same flow as the install branch, with a different fixed task id.
            coinApi.doTask("Bearer " + savedToken(), 71, 2, 0).enqueue(object : ApiCallback("loadRewardAd") {
                override fun onSuccess(data: Any) {
                    val json = data as? JSONObject
                    UserSession.coins = json?.optInt("coins") ?: 0
                    refreshCoinViews()
                    val incrCoins = json?.optInt("incr_coins") ?: 0
                    if (AdManager2.getPlatform("AD_PLACEMENT_EXPRESS_ALLINONE") != "TT") {
                        showGetCoinSuccessAlert(incrCoins, 0, "应用墙金币已到账", {}, { dialogShowing = false })
                    } else {
                        when (NativeAdStyle.current().ordinal) {
                            0 -> showGetCoinSuccessAlert(incrCoins, 0, "应用墙金币已到账", {}, { dialogShowing = false })
                            1 -> {
                                val dialog = NativeAdGetCoinAlert(activity, 1001, 1001, incrCoins, 0, "应用墙金币已到账")
                                dialog.ownerActivity = activity
                                dialog.show()
                            }
                            2 -> {
                                val dialog = NativeAdGetCoinAlert(activity, 1001, 1002, incrCoins, 0, "应用墙金币已到账")
                                dialog.ownerActivity = activity
                                dialog.show()
                            }
                            else -> return
                        }
                    }
                }
            })
        }
    }

    /**
     * 签到列表，未登录时使用默认数据
     */
    fun loadSignList() {
        // Logged out: seven fixed days with coins 28 to 200, all NOT_CHECKED, and day 1 as
        // current. No request is made and trySign is not called.
        if (!UserSession.isLoggedIn()) {
            signList.clear()
            signList.add(CheckInInfo(0, SignStatus.NOT_CHECKED, 28, 11, 5, 1))
            signList.add(CheckInInfo(1, SignStatus.NOT_CHECKED, 38, 11, 5, 1))
            signList.add(CheckInInfo(2, SignStatus.NOT_CHECKED, 48, 11, 5, 1))
            signList.add(CheckInInfo(3, SignStatus.NOT_CHECKED, 58, 11, 5, 1))
            signList.add(CheckInInfo(4, SignStatus.NOT_CHECKED, 68, 11, 5, 1))
            signList.add(CheckInInfo(5, SignStatus.NOT_CHECKED, 118, 11, 5, 1))
            signList.add(CheckInInfo(6, SignStatus.NOT_CHECKED, 200, 11, 5, 1))
            // Sorted by day so that index currentSignDay - 1 lines up with the day order.
            signList.sortBy { it.day }
            currentSignDay = 1
            return
        }
        // Logged in: the list, signDays and currentSignDay all come from the server.
        coinApi.getSignInfo(UserSession.authorization()).enqueue(object : ApiCallback("requestSignInfo") {
            override fun onSuccess(data: Any) {
                val json = data as? JSONObject
                val signInfo = json?.optJSONArray("sign_info")
                // A missing sign_info keeps the previous list, but the counters are still updated
                // and trySign still runs.
                if (signInfo != null) {
                    signList.clear()
                    for (i in 0 until signInfo.length()) {
                        val taskId = signInfo.getJSONObject(i).optInt("task_id")
                        val taskType = signInfo.getJSONObject(i).optInt("task_type")
                        val signDay = signInfo.getJSONObject(i).optInt("sign_day")
                        val isSign = signInfo.getJSONObject(i).optInt("isSign")
                        val coins = signInfo.getJSONObject(i).optInt("coins")
                        val isDouble = signInfo.getJSONObject(i).optInt("is_double")
                        signList.add(CheckInInfo(signDay,
                            if (isSign == 0) SignStatus.NOT_CHECKED else SignStatus.CHECKED,
                            coins, taskId, taskType, isDouble))
                        if (DebugConfig.isDebug) Log.d("DebugLog", "signList: " + signList[i])
                    }
                }
                signList.sortBy { it.day }
                signDays = json?.optInt("sign_days") ?: 0
                // current_day missing from a non-null body reads as 0, which makes trySign skip
                // the request.
                currentSignDay = json?.optInt("current_day") ?: 1
                // Every successful load tries to sign the current day right away.
                trySign()
            }
        })
    }

    /**
     * 步数兑换金币
     *
     * @param limitedEnable 是否检查步数上限
     */
    fun exchangeStepCoins(limitedEnable: Boolean) {
        // Logged-out users cannot exchange steps.
        if (!UserSession.isLoggedIn()) {
            return
        }
        val steps = StepCoinStore.exchangeableSteps()
        // The limit applies only when limitedEnable is true. Example: 4500 steps against the
        // default 3000 shows the limit alert with 450; after a rewarded video, this method runs
        // again with false to skip the check.
        if (steps > RemoteConfig.getInt("steps_limit", 3000) && limitedEnable) {
            val alert = GetCoinsLimitAlert(activity, GetCoinsLimitAlert.LimitType.STEPS_LIMIT, steps / 10)
            alert.confirmCallback = {
                showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", {}, "StepLimit", {
                    if (it) exchangeStepCoins(false)
                })
            }
            alert.show()
            return
        }
        // Records today's steps and the time in the shared store opened in checkRedPacket, before
        // the request is sent.
        MMKV.mmkvWithID("WalkerPalInterProcessKV", 2)
            .encode("MMKV_INTER_PROCESS_TODAY_LAST_GET_COINS_STEPS", StepCoinStore.todaySteps())
        MMKV.mmkvWithID("WalkerPalInterProcessKV", 2)
            .encode("MMKV_INTER_PROCESS_TODAY_LAST_GET_COINS_TIME", System.currentTimeMillis())
        // Set at once, before the response; updateStepDisplay later replaces it when its check
        // answers.
        mainButtonState = SignButtonState.KEEP_GOING
        // Sends the exchangeable steps with a fixed task id and type.
        coinApi.doTask(UserSession.authorization(), 12, 4, 0, steps).enqueue(object : ApiCallback("getStepCoins") {
            override fun onSuccess(data: Any) {
                val json = data as? JSONObject
                UserSession.coins = json?.optInt("coins") ?: 0
                refreshCoinViews()
                val isDouble = json?.optInt("is_double") ?: 0
                val incrCoins = json?.optInt("incr_coins") ?: 0
                // A finishing activity still gets the balance update but no alert.
                if (!activity.isFinishing) {
                    if (AdManager2.getPlatform("AD_PLACEMENT_EXPRESS_ALLINONE") != "TT") {
                        // The double button plays the doubling video.
                        showGetCoinSuccessAlert(incrCoins, isDouble, "", {
                            showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", {}, "StepCoinDouble", {
                                if (it) claimDoubleReward(12, 4, steps)
                            })
                        }, null)
                    } else {
                        when (NativeAdStyle.current().ordinal) {
                            // Style 0 uses the same success alert as non-TT platforms, with an
                            // empty dismiss listener.
                            0 -> showGetCoinSuccessAlert(incrCoins, isDouble, "", {
                                showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", {}, "StepCoinDouble", {
                                    if (it) claimDoubleReward(12, 4, steps)
                                })
                            }, {})
                            1 -> {
                                val alert = NativeAdGetCoinAlert(activity, 1001, 1001, incrCoins, isDouble, "")
                                // Double runs a rewarded video, then claimDoubleReward with the
                                // same steps.
                                alert.doubleCoinCallback = {
                                    showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", {}, "StepCoinDouble", {
                                        if (it) claimDoubleReward(12, 4, steps)
                                    })
                                }
                                alert.closeCallback = { dialogShowing = false }
                                alert.ownerActivity = activity
                                alert.show()
                                dialogShowing = true
                            }
                            2 -> {
                                val alert = NativeAdGetCoinAlert(activity, 1001, 1002, incrCoins, isDouble, "")
                                alert.doubleCoinCallback = {
                                    showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", {}, "StepCoinDouble", {
                                        if (it) claimDoubleReward(12, 4, steps)
                                    })
                                }
                                alert.closeCallback = { dialogShowing = false }
                                alert.ownerActivity = activity
                                alert.show()
                                dialogShowing = true
                            }
                            else -> return
                        }
                    }
                }
            }
        })
        // Runs right after enqueueing, so checkStepCoins may be answered before the exchange
        // completes.
        updateStepDisplay(true)
    }

    /**
     * 点击随机金币，判断拿金币是否超限，超过限制改为看激励视频
     *
     * @param view        随机金币所在 view
     * @param coin        随机金币
     * @param limitEnable 是否检查每日上限
     */
    fun getRandomCoins(view: View, coin: RandomCoinInfo, limitEnable: Boolean) {
        // Without a token the placeholder bubbles give nothing.
        if (savedToken().isNullOrEmpty()) {
            return
        }
        val coins = coin.coins
        // Resets the daily total when the last claim was not today; the default 0 also triggers
        // the reset.
        if (!DateUtils.isToday(MMKV.defaultMMKV().getLong("MMKV_LAST_GOT_RANDOM_COINS_TIME", 0L))) {
            MMKV.defaultMMKV().putInt("MMKV_TODAY_GOT_RANDOM_COINS", 0)
            MMKV.defaultMMKV().putLong("MMKV_LAST_GOT_RANDOM_COINS_TIME", 0L)
        }
        // Example: 150 taken today plus a 60-coin bubble is 210, above the default 200, so the
        // limit alert opens. After the video, this method runs again with limitEnable false.
        if (MMKV.defaultMMKV().getInt("MMKV_TODAY_GOT_RANDOM_COINS", 0) + coins
            > RemoteConfig.getInt("random_coins_limit", 200) && limitEnable) {
            val alert = GetCoinsLimitAlert(activity, GetCoinsLimitAlert.LimitType.RANDOM_COINS_LIMIT, coin.coins)
            alert.confirmCallback = {
                showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", {}, "RandomCoinLimit", {
                    if (it) getRandomCoins(view, coin, false)
                })
            }
            alert.show()
            return
        }
        // The bubble is hidden and untagged before any video, so it cannot be tapped again even if
        // the video is not completed.
        view.visibility = View.GONE
        view.tag = null
        if (FeatureFlags.adEnabled) {
            showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_RANDOM_COIN", {}, "VideoAd", {
                if (it) {
                    // Coins are requested only when the video reports a reward.
                    requestRandomCoins(coin)
                }
            }, "大波金币在路上")
        } else {
            requestRandomCoins(coin)
        }
    }

    /**
     * 领取随机金币
     */
    fun requestRandomCoins(coin: RandomCoinInfo) {
        // Sends the bubble's position with a fixed task id and type.
        coinApi.doTask("Bearer " + savedToken(), 11, 3, 0, position = coin.position)
            .enqueue(object : ApiCallback("getRandomCoins") {
                override fun onSuccess(data: Any) {
                    val json = data as? JSONObject
                    UserSession.coins = json?.optInt("coins") ?: 0
                    refreshCoinViews()
                    val isDouble = json?.optInt("is_double") ?: 0
                    val gotCoins = json?.optInt("incr_coins") ?: 0
                    val todayCoins = MMKV.defaultMMKV().getInt("MMKV_TODAY_GOT_RANDOM_COINS", 0)
                    // Adds the granted incr_coins to today's total and stamps the time, which
                    // feeds the limit check in getRandomCoins.
                    MMKV.defaultMMKV().putInt("MMKV_TODAY_GOT_RANDOM_COINS", todayCoins + gotCoins)
                    MMKV.defaultMMKV().putLong("MMKV_LAST_GOT_RANDOM_COINS_TIME", System.currentTimeMillis())
                    if (!activity.isFinishing) {
                        val incrCoins = json?.optInt("incr_coins") ?: 0
                        // Assigned in each branch that reaches showRandomCoinAlert; the native
                        // styles return before it is needed.
                        val onDouble: () -> Unit
                        if (AdManager2.getPlatform("AD_PLACEMENT_EXPRESS_ALLINONE") != "TT") {
                            onDouble = {
                                showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", {}, "RandomCoinDouble", {
                                    if (it) claimDoubleReward(11, 3, position = coin.position)
                                })
                            }
                        } else {
                            when (NativeAdStyle.current().ordinal) {
                                0 -> onDouble = {
                                    showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", {}, "RandomCoinDouble", {
                                        if (it) claimDoubleReward(11, 3, position = coin.position)
                                    })
                                }
                                1 -> {
                                    val alert = NativeAdGetCoinAlert(activity, 1002, 1001, incrCoins, isDouble, "")
                                    alert.doubleCoinCallback = {
                                        showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", {}, "RandomCoinDouble", {
                                            if (it) claimDoubleReward(11, 3, position = coin.position)
                                        })
                                    }
                                    alert.closeCallback = { dialogShowing = false }
                                    alert.ownerActivity = activity
                                    alert.show()
                                    dialogShowing = true
                                    // Styles 1 and 2 show only the native alert and skip the
                                    // random-coin alert.
                                    return
                                }
                                2 -> {
                                    val alert = NativeAdGetCoinAlert(activity, 1002, 1002, incrCoins, isDouble, "")
                                    alert.doubleCoinCallback = {
                                        showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", {}, "RandomCoinDouble", {
                                            if (it) claimDoubleReward(11, 3, position = coin.position)
                                        })
                                    }
                                    alert.closeCallback = { dialogShowing = false }
                                    alert.ownerActivity = activity
                                    alert.show()
                                    dialogShowing = true
                                    return
                                }
                                else -> return
                            }
                        }
                        // Reached for non-TT platforms and for style 0.
                        showRandomCoinAlert(incrCoins, isDouble, onDouble)
                    }
                }
            })
    }

    /**
     * 随机金币领取成功弹框
     */
    fun showRandomCoinAlert(incrCoins: Int, doubleCoinsEnable: Int, onDouble: () -> Unit) {
        // doubleCoinsEnable is passed through from the server's is_double.
        val alert = GetRandomCoinSuccessAlert(activity, incrCoins, doubleCoinsEnable)

        alert.doubleCoinCallback = onDouble

        // The wall button opens the app wall with 3000 and "Donepage".
        alert.wallCallback = { openAppWall(3000, "Donepage") }

        alert.dismissCallback = { dialogShowing = false }

        alert.ownerActivity = activity

        alert.show()

        // Cleared by dismissCallback, so the red packet check waits until this alert closes.
        dialogShowing = true
    }

    /**
     * 领取金币成功弹框
     */
    fun showGetCoinSuccessAlert(
        incCoins: Int,
        doubleCoinsEnable: Int,
        noticeText: String,
        doubleListener: (() -> Unit)?,
        dismissListener: (() -> Unit)?
    ) {
        // This method does not set dialogShowing itself; callers pass a dismiss listener that
        // clears it.
        val alert = GetCoinSuccessAlert(activity, incCoins, doubleCoinsEnable, noticeText)
        // A null listener leaves the alert's own default in place.
        if (doubleListener != null) {
            alert.doubleCoinCallback = doubleListener
        }
        if (dismissListener != null) {
            alert.dismissCallback = dismissListener
        }
        alert.wallCallback = { openAppWall(3000, "Donepage") }
        alert.ownerActivity = activity
        alert.show()
    }

    /**
     * 激励视频
     */
    fun loadRewardVideo(
        slotId: String,
        onReward: () -> Unit,
        callback: ((Boolean) -> Unit)?,
        onDone: (() -> Unit)?
    ) {
        // The three callbacks are wrapped in one RewardVideoCallbacks and shown through the
        // activity.
        RewardVideoManager.showRewardVideo(
            slotId,
            RewardVideoCallbacks(onReward, callback, onDone),
            activity
        )
    }

    private fun showRewardVideo(
        slotId: String,
        onReward: () -> Unit,
        tagPrefix: String,
        callback: ((Boolean) -> Unit)? = null,
        noticeText: String? = null,
        onDone: (() -> Unit)? = null
    ) {
        // Forwards the slot, onReward and callback to loadRewardVideo, with null for onDone.
        loadRewardVideo(slotId, onReward, callback, null)
    }

    /** 登录 token，内存中没有时读取本地保存的 */
    private fun savedToken(): String? =
        if (!UserSession.token.isNullOrEmpty()) UserSession.token
        else MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)

    /**
     * 双倍金币倒计时
     */
    private var fetchCountDown: CountDownTextTimer? = null

    /**
     * One instance per fragment, so registerReceiver and unregisterReceiver get the same object.
     */
    private val widgetReceiver = WidgetSuccessReceiver()

    /**
     * Nested, not inner, so it holds no reference to the fragment. It records the pinned widget in
     * MMKV.
     */
    class WidgetSuccessReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.walkpay.widget.success.CALLBACK" == intent.action) {
                MobclickAgent.onEvent(context, "widget_prompt", "yes")

                MMKV.defaultMMKV().putBoolean("MMKV_HAS_ADD_WIDGET", true)
            }
        }
    }

    /** 金币浮动 */
    fun startCoinFloat() {
        // One animator drives all four bubbles, so the running one is cancelled before being
        // replaced.
        coinFloatAnimator?.cancel()
        val values = FloatArray(3)
        values[0] = 1.0f
        val resources = WPApplication.context.resources
        // The middle value is 5 dp in pixels; for example, density 3 gives 15 px. Each cycle moves
        // bubbles from 1 px down to that value and back.
        values[1] = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.displayMetrics)
        values[2] = 1.0f
        coinFloatAnimator = ValueAnimator.ofFloat(*values)
        coinFloatAnimator?.repeatCount = ValueAnimator.INFINITE
        coinFloatAnimator?.repeatMode = ValueAnimator.REVERSE
        // A random start delay from 0 to 1399 ms.
        coinFloatAnimator?.startDelay = Random.nextLong(1400L)
        coinFloatAnimator?.interpolator = AccelerateDecelerateInterpolator()
        coinFloatAnimator?.duration = 1200L
        coinFloatAnimator?.addUpdateListener { animator ->
            if (findViewCached(R.id.coinLeftTop) as TextView? != null) {
                if ((findViewCached(R.id.coinLeftTop) as TextView).visibility == View.VISIBLE) {
                    (findViewCached(R.id.coinLeftTop) as TextView).translationY = animator.animatedValue as Float
                }
            }
            if (findViewCached(R.id.coinLeftBottom) as TextView? != null) {
                if ((findViewCached(R.id.coinLeftBottom) as TextView).visibility == View.VISIBLE) {
                    (findViewCached(R.id.coinLeftBottom) as TextView).translationY = animator.animatedValue as Float
                }
            }
            if (findViewCached(R.id.coinRightTop) as TextView? != null) {
                if ((findViewCached(R.id.coinRightTop) as TextView).visibility == View.VISIBLE) {
                    (findViewCached(R.id.coinRightTop) as TextView).translationY = animator.animatedValue as Float
                }
            }
            if (findViewCached(R.id.coinRightBottom) as TextView? != null) {
                if ((findViewCached(R.id.coinRightBottom) as TextView).visibility == View.VISIBLE) {
                    (findViewCached(R.id.coinRightBottom) as TextView).translationY = animator.animatedValue as Float
                }
            }
        }
        coinFloatAnimator?.start()
    }

    fun stopButtonPulse() {
        // Cancel stops the pulse where it is; the scale is not reset here.
        buttonPulseAnimator?.cancel()
    }

    /**
     * 主按钮状态
     */
    enum class SignButtonState {
        /**
         * Written by updateStepDisplay and exchangeStepCoins into mainButtonState.
         */
        CAN_WITHDRAW_COINS, KEEP_GOING, SHOULD_LOGIN, LIMIT
    }

    /**
     * 更新步数显示和主按钮状态
     *
     * @param force 是否请求步数兑换状态
     */
    private fun updateStepDisplay(force: Boolean) {
        // Example: 4321 steps gives "4321 步", six characters. The first four are drawn at 46 dp
        // and the last two (the space and 步) at 13 dp.
        val string = SpannableString(StepCoinStore.todaySteps().toString() + " 步")
        string.setSpan(AbsoluteSizeSpan(46, true), 0, string.length - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        string.setSpan(AbsoluteSizeSpan(13, true), string.length - 2, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (findViewCached(R.id.todayStepCount) as TextView?)?.text = string
        (findViewCached(R.id.walkProgressView) as WalkProgressView?)?.progress = StepCoinStore.todaySteps() / 6000.0f
        // Logged out: the login label is shown and no request is made, whatever force is.
        if (!UserSession.isLoggedIn()) {
            (findViewCached(R.id.mainButton) as Button?)?.text = "请登录"
            (findViewCached(R.id.mainButton) as Button?)?.setTextColor(activity.resources.getColor(2131034171))
            (findViewCached(R.id.mainButton) as Button?)?.setBackgroundResource(2131165787)
            stopButtonPulse()
            mainButtonState = SignButtonState.SHOULD_LOGIN
            return
        }
        // Without force, only the local text and progress change.
        if (force) {
            coinApi.checkStepCoins(StepCoinStore.exchangeableSteps(), UserSession.authorization(), 12, 4, ApiParams.commonParams())
                .enqueue(object : ApiCallback("checkStepCoins") {
                    override fun onSuccess(data: Any) {
                        val json = data as? JSONObject
                        var isLimit = 0
                        val enableExchange = json?.optInt("is_enable_exchange") ?: 0
                        if (json != null) {
                            isLimit = json.optInt("isLimit")
                        }
                        // The response can arrive after the activity starts finishing, so no views
                        // are touched then.
                        if (activity.isFinishing) {
                            return
                        }
                        val state: SignButtonState
                        // isLimit takes priority over is_enable_exchange; a null body counts as
                        // neither and gives KEEP_GOING.
                        if (isLimit == 1) {
                            (findViewCached(R.id.mainButton) as Button).text = "今日已达标"
                            (findViewCached(R.id.mainButton) as Button)
                                .setTextColor(activity.resources.getColor(2131034206))
                            (findViewCached(R.id.mainButton) as Button).setBackgroundResource(2131165787)
                            stopButtonPulse()
                            state = SignButtonState.LIMIT
                        } else if (enableExchange == 1) {
                            (findViewCached(R.id.mainButton) as Button).text = "领取金币"
                            (findViewCached(R.id.mainButton) as Button)
                                .setTextColor(activity.resources.getColor(com.welsatro.ad.R.color.white))
                            (findViewCached(R.id.mainButton) as Button).setBackgroundResource(2131165780)
                            buttonPulseAnimator?.cancel()
                            buttonPulseAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).apply {
                                repeatCount = ValueAnimator.INFINITE
                                repeatMode = ValueAnimator.REVERSE
                                duration = 800
                                addUpdateListener {
                                    val scale = it.animatedValue as Float
                                    findViewCached(R.id.mainButton)?.scaleX = scale
                                    findViewCached(R.id.mainButton)?.scaleY = scale
                                }
                            }
                            buttonPulseAnimator?.start()
                            state = SignButtonState.CAN_WITHDRAW_COINS
                        } else {
                            (findViewCached(R.id.mainButton) as Button).text = "继续加油"
                            (findViewCached(R.id.mainButton) as Button)
                                .setTextColor(activity.resources.getColor(com.welsatro.ad.R.color.white))
                            (findViewCached(R.id.mainButton) as Button).setBackgroundResource(2131165780)
                            stopButtonPulse()
                            state = SignButtonState.KEEP_GOING
                        }
                        // The state changes only when the server answers; until then the previous
                        // state stays.
                        mainButtonState = state
                    }
                })
        }
    }

    /**
     * redPacketShown lives in the companion, so every instance shares it until the process ends.
     */
    companion object {
        /** 红包弹框已显示 */
        var redPacketShown = false
    }

}
