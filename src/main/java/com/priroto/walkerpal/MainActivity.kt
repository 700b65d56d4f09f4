/*
 * Hosts a five-page ViewPager driven by a bottom navigation bar. onCreate shows the policy alert
 * or requests permissions, builds the pages, checks the remote minimum version and preloads ads
 * for the user's bucket (new, middle or old, by days since first launch). onResume schedules
 * delayed rating and calendar prompts on mHandler, may show a hot-start splash ad, sends a sign
 * call and resets the daily breakthrough count. A first back press either starts a back-ad path,
 * whose close callbacks and onResume call finish(), or opens a 3-second window for a second press.
 * backPressedOnce carries that state between onBackPressed and onResume.
 */
package com.priroto.walkerpal

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import app.walker.core.GuestSignCallback
import app.walker.core.LoggedSignCallback
import app.walker.core.SplashListener
import lib.app.core.ad.FeatureFlags
import app.core.lib.ads.loader.AdManager2
import app.walker.core.ad.fullscreen.FullScreenVideoListener
import app.walker.core.ad.fullscreen.FullScreenVideoManager
import app.walker.core.ad.interstitial.AdManager
import app.walker.core.ad.interstitial.InterstitialAd
import app.walker.core.ad.interstitial.InterstitialAdListener
import app.walker.core.ad.interstitial.InterstitialShowListener
import app.walker.core.ad.reward.RewardVideoManager
import shared.walker.core.ad.splash.SplashAdLoader
import app.walker.core.calendar.CalendarHelper
import app.walker.core.calendar.ReminderInfo
import app.walker.core.common.ActivityIntent
import app.walker.core.common.AdStyle
import app.walker.core.common.DebugConfig
import app.walker.core.common.PermissionHelper
import app.walker.core.common.TimeUtils
import app.walker.core.common.UserSession
import app.walker.core.common.WeakHandler
import app.walker.core.common.event.game.ChengyuEvent
import app.walker.core.common.event.game.ToTurnEvent
import lib.app.core.config.RemoteConfig
import app.walker.core.config.UpgradeAction
import app.walker.core.network.ApiParams
import base.app.core.net.CoinApi
import app.walker.core.network.WalkerApi
import app.walker.core.ui.home.timer.NewUserTimer
import app.walker.core.wechat.WechatLoginHelper

import com.gyf.barlibrary.ImmersionBar
import com.priroto.walkerpal.common.NativeAdInterstitialActivity
import com.priroto.walkerpal.common.view.CommonChooseAlert
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.earncoin.EarnCoinFragment
import com.priroto.walkerpal.modules.home.HomeFragment
import com.priroto.walkerpal.modules.home.alert.WXShareAlert
import com.priroto.walkerpal.modules.idiom.IdiomFragment
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.login.PolicyAlert
import com.priroto.walkerpal.modules.me.MeFragment
import com.priroto.walkerpal.modules.tigermachine.TigerMachineFragment
import com.priroto.walkerpal.modules.withdraw.WithdrawActivity
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.json.JSONObject

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class MainActivity : BaseActivity() , WeakHandler.Callback {


    companion object {
        /**
         * Builds the launch intent with ActivityIntent and adds no extras.
         */
        @JvmStatic
        fun start(context: Context){
            context.startActivity(ActivityIntent(context, MainActivity::class.java))
        }
    }
    /**
     * Assigned in onCreate, reusing a fragment already attached under the pager's tag when the
     * activity is recreated. The pager adapter returns these instances by position 0 to 4.
     */
    lateinit var homeFragment: HomeFragment
    lateinit var earnCoinFragment: EarnCoinFragment
    lateinit var idiomFragment: IdiomFragment
    lateinit var tigerMachineFragment: TigerMachineFragment
    lateinit var meFragment: MeFragment

    /**
     * Countdown for the new-user withdraw notice. updateNewUserNotice cancels the old timer before
     * replacing it, and onDestroy cancels it, so at most one runs per activity.
     */
    var newUserCountDownTimer: NewUserTimer? = null
    /**
     * Set by the first back press. With the back ad enabled it stays set, so the next back press
     * exits and onResume finishes the activity when the user comes back from an ad activity.
     * Otherwise a 3000 ms delayed post clears it.
     */
    var backPressedOnce = false
    /**
     * Delivers RATE_PROMPT_MESSAGE and CALENDAR_PROMPT_MESSAGE to handleMessage. It also runs the
     * back-press reset and the MenuItemRunnable posts for tab selections.
     */
    val mHandler: WeakHandler = WeakHandler(this)
    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * activity is resumed.
     */
    var homeKeyReceiver = HomeKeyReceiver()

    /**
     * The rating prompt's message id, separate from permission request code 1001.
     */
    private val RATE_PROMPT_MESSAGE = 1001
    /**
     * Posted by onResume 30 s after a resume when the calendar-prompt flag is stored as true in
     * MMKV.
     */
    private val CALENDAR_PROMPT_MESSAGE = 1002
    /**
     * Built once per activity instance. Every request goes through ApiParams.AuthInterceptor.
     * onResume uses it for the sign and visitorSign calls.
     */
    val apiService: WalkerApi = Retrofit.Builder()
        .client(OkHttpClient.Builder()
            .addInterceptor(ApiParams.AuthInterceptor)
            .build())
        .baseUrl("https://api.stepapp.example/")
        .build()
        .create(WalkerApi::class.java)

    /**
     * Runs on mHandler for the two delayed prompt messages. A finishing activity shows no dialog
     * and removes any further pending message with the same what.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // Example: a resume at t posts the message for t+30 s. If the activity is finishing by
            // then, the dialog is skipped and the stored flag stays true, so a later resume
            // schedules the prompt again.
            RATE_PROMPT_MESSAGE -> if (!isFinishing) {

                CommonChooseAlert(
                    this,
                    "喜欢我，给个五星好评吧",
                    "感谢使用走路赚钱花，给个5分好评鼓励下吧",
                    "反馈问题",
                    "五星好评").apply {
                        setOwnerActivity(this@MainActivity)
                        // The three buttons map to RateAlertAction types: 0 opens the store page,
                        // 1 opens the feedback screen and 2 only logs the close.
                        ensureCallback = RateAlertAction(0,this@MainActivity)
                        cancelCallback = RateAlertAction(1,this@MainActivity)
                        closeCallback = RateAlertAction(2,this@MainActivity)
                    }.show()
                MobclickAgent.onEvent(this, "RateAlert", "PageViewed")
                // Clearing the flag only after the alert is shown keeps later onResume calls from
                // scheduling it again.
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_EVALUATE_DIALOG", false)
            } else {
                mHandler.removeMessages(RATE_PROMPT_MESSAGE)
            }
            CALENDAR_PROMPT_MESSAGE -> {
                // Unlike the rating prompt, this flag is cleared before the finishing check. A
                // finishing activity therefore also consumes the prompt, and onResume won't
                // reschedule it unless the flag is set true again.
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_CALENDER_DIALOG", false)
                if (!isFinishing) {
                    CommonChooseAlert(
                        this,
                        "开启日历提醒",
                        "签到金币、步数金币、红包通通不错过，助你快速提现。",
                        "取消",
                        "立即开启").apply {
                        setOwnerActivity(this@MainActivity)
                        // Asks for both calendar permissions with request code 1001.
                        // onRequestPermissionsResult adds the reminders only if both permissions
                        // are granted.
                        ensureCallback = {
                            ActivityCompat.requestPermissions(
                                this@MainActivity,
                                arrayOf(
                                    Manifest.permission.READ_CALENDAR,
                                    Manifest.permission.WRITE_CALENDAR
                                ), 1001
                            )
                        }
                        cancelCallback = {

                        }
                        closeCallback = {

                        }
                    }.show()

                    MobclickAgent.onEvent(this, "CalendarAlert", "PageViewed")
                    MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_CALENDER_DIALOG", false)
                } else {
                    mHandler.removeMessages(CALENDAR_PROMPT_MESSAGE)
                }
            }
        }
    }

    /**
     * Writes two daily recurring reminders through CalendarHelper: one starts at
     * TimeUtils.signReminderTime and one at stepReminderTime. Each spans
     * calendar_prompt_interval_days days, and only the first insert's result chooses the toast.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun addCalendarReminder() {
        val title1 = "【走路赚钱花】签到啦，一大波金币等你拿，马上提现哦~"
        val startTime1 = TimeUtils.signReminderTime()
        // The Long literal makes the multiplication run in Long, so a large remote value can't
        // overflow Int. For example, 30 days adds 30 * 86400000 = 2,592,000,000 ms to the start
        // time, which is beyond Int's range. The default of 0 makes the end equal the start.
        val endTime1 = RemoteConfig.getInt("calendar_prompt_interval_days", 0) * 86400000L + TimeUtils.signReminderTime()
        val reminderInfo = ReminderInfo(title1, startTime1, endTime1, 0, "FREQ=DAILY;INTERVAL=1;UNTIL=")

        val title2 = "【走路赚钱花】快来领取步数金币，随机金币啦~"
        val startTime2 = TimeUtils.stepReminderTime()
        val endTime2 = TimeUtils.stepReminderTime() + RemoteConfig.getInt("calendar_prompt_interval_days", 0) * 86400000L
        val reminderInfo2 = ReminderInfo(title2, startTime2, endTime2, 0, "FREQ=DAILY;INTERVAL=1;UNTIL=")

        val result1 = CalendarHelper.addReminder(this, reminderInfo)
        // The step reminder's result is ignored, so a failure there shows no toast of its own.
        CalendarHelper.addReminder(this, reminderInfo2)

        // 0, -1 and -2 each show their own toast and any other value shows none. Only 0 also logs
        // InsertSuccess.
        when(result1)
        {
            0 ->
            {
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_HAS_CALENDER_SET_BEFORE", true)
                Toast.makeText(this, "添加日历成功", Toast.LENGTH_SHORT).show()
                MobclickAgent.onEvent(this, "CalendarAlert", "InsertSuccess")
            }
            -1 ->
            {
                Toast.makeText(this, "添加日历失败", Toast.LENGTH_SHORT).show()
            }
            -2 ->
            {
                Toast.makeText(this, "没有权限", Toast.LENGTH_SHORT).show()
            }
        }


        // Runs after every outcome, so even a failed or unpermitted insert leaves
        // MMKV_KEY_HAS_CALENDER_SET_BEFORE true.
        MMKV.defaultMMKV().putBoolean("MMKV_KEY_HAS_CALENDER_SET_BEFORE", true)
    }

    /**
     * Logged-in users get either a plain invite-code alert or, after share info is fetched, a
     * WXShareAlert. Guests get a login prompt or go straight to LoginPathChooseActivity, depending
     * on login_prompt_enable. onShared, when given, becomes the share alert's copy callback.
     */
    fun showInviteShareDialog(onShared: (() -> Unit)?){
        if(UserSession.isLoggedIn()) {
            // When WechatLoginHelper reports the app missing, the invite code is shown in a
            // SimpleAlert and no request is made. A null userInfo or inviteCode is templated as
            // the text null.
            if(!WechatLoginHelper.api.isWXAppInstalled){
                SimpleAlert(this,
                    "好友下载“走路赚钱花”并输入你的邀请码：${UserSession.userInfo?.inviteCode}，您可获赠2000金币。",
                    "确定",
                    null ).show()
                return

            }
            // On Android, Retrofit's enqueue delivers onResponse and onFailure on the main thread,
            // which lets the callback show a dialog directly.
            ApiParams.retrofit().create(CoinApi::class.java)
                .getWXShareInfo(UserSession.userId(), ApiParams.commonParams())
                .enqueue(object : Callback<ResponseBody> {

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // An OkHttp body can be read only once, so it is read into result here and
                    // reused for both logging and parsing. A null body becomes an empty string and
                    // skips parsing.
                    val result = response.body()?.string() ?: ""
                    val logContent = "getWXShareInfo" +
                            " response.code() : " + response.code() +
                            " \n response.message() : " + response.message() +
                            " \n response.body()?.string() : " + result
                    if (DebugConfig.isDebug) {
                        Log.d("DebugLog", logContent)
                    }
                    // Needs HTTP success, a non-empty body and a JSON code of 0; a missing code
                    // reads as -1. Any other reply, or a JSON parse exception, shows nothing.
                    if (response.isSuccessful && result.length > 0) {
                        try {
                            val jsonObject = JSONObject(result)
                            val code = jsonObject.optInt("code", -1)
                            if (code == 0) {
                                val data = jsonObject.optJSONObject("data")
                                // optJSONObject returns null when data is missing, which selects
                                // the fallback text. A data object without slogan instead gives an
                                // empty string from optString, not the fallback.
                                val shareTitle =

                                    data?.optString("slogan")  ?:  "${"走路就能赚钱，帮我点一下，咱俩都有钱，当天提现！我的邀请码："}${UserSession.userInfo?.inviteCode}"


                                val wxShareAlert = WXShareAlert(this@MainActivity, shareTitle)
                                if (onShared != null) {
                                    wxShareAlert.copyCallback = onShared
                                }
                                wxShareAlert.show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // A network failure is only logged, and only when DebugConfig.isDebug is set; the
                // user sees nothing.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    val logContent = "error code: ${t.message}"
                    if (DebugConfig.isDebug) {
                        Log.d("DebugLog", logContent)
                    }
                }
            })

        } else if(RemoteConfig.getInt("login_prompt_enable", 0)==1) {
            // Guests with login_prompt_enable set to 1 see a confirm alert first. Cancel does
            // nothing, and confirm opens the login chooser with notSplashLogin true, the same
            // extra as the direct path below.
            MobclickAgent.onEvent(this, "LoginPrompt", "Pageview")
            SimpleAlert(this,
                "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.",
                "登录",
                "取消").apply {
                    confirmCallback = {
                        this@MainActivity.startActivity(ActivityIntent(this@MainActivity, LoginPathChooseActivity::class.java)
                            .putExtra("notSplashLogin", true))
                    }
                    cancelCallback = {

                    }
                }.show()


        } else {
            // With the prompt off (the default is 0), guests are sent straight to the login
            // chooser.
            startActivity(ActivityIntent(this, LoginPathChooseActivity::class.java)
                .putExtra("notSplashLogin", true))

        }
    }

    /**
     * When backPressedOnce is already set, super runs and the activity exits. Otherwise, with
     * homeback_ad_enable at 1, a back ad is chosen for the user's bucket; with it off, a toast is
     * shown and the flag clears after 3000 ms.
     */
    override fun onBackPressed() {

        MobclickAgent.onEvent(this, "HomeFragment", "BackMenuPressed")
        if (backPressedOnce) {
            super.onBackPressed()
            return
        }
        val enable = RemoteConfig.getInt("homeback_ad_enable", 1) == 1
        // A missing first-launch time defaults to now. That makes the elapsed time 0 and
        // classifies the user as NewUser.
        val firstLaunchTime = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
            .getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
        val newUserdays = RemoteConfig.getInt("new_user_days_count",7)
        val middleUserdays = RemoteConfig.getInt("middle_user_days_count",14)
        // Example with the defaults 7 and 14: 3 days elapsed is at most 604,800,000 ms, so
        // NewUser. 10 days exceeds that but not 1,209,600,000 ms, so MiddleUser. 20 days gives
        // OldUser. onCreate and onResume repeat this bucketing.
        val userType =
            if (System.currentTimeMillis() - firstLaunchTime <= newUserdays * 24 * 60 * 60 * 1000L) "NewUser"
            else  if (System.currentTimeMillis() - firstLaunchTime <= middleUserdays * 24 * 60 * 60 * 1000L) "MiddleUser"
            else "OldUser"

        // Picks the back placement that onCreate preloaded with AdManager for the same bucket.
        val adPlacement = when (userType) {
            "NewUser" -> "AD_PLACEMENT_HOME_BACK_NEW"
            "MiddleUser" -> "AD_PLACEMENT_HOME_BACK_MIDDLE"
            else -> "AD_PLACEMENT_HOME_BACK_OLD"
        }

        if (enable) {
            MobclickAgent.onEvent(this, "HomeBackAd", "AdChance")
            // Set before any ad path starts. If an ad activity covers this one, onResume finishes
            // it on return, and a further back press exits directly.
            backPressedOnce = true
            if (AdManager.hasValidAd(adPlacement)) {
                if (DebugConfig.isDebug) {
                    Log.i("MainActivityLog", "existValidAd")
                }

                // onFailed falls back to a full-screen video; onSucceed routes by ad type and
                // AdStyle.
                AdManager.showAd(adPlacement, object : InterstitialAdListener {
                    override fun onFailed(adPlacement: String, message: String) {
                        if (DebugConfig.isDebug) {
                            Log.i("MainActivityLog", "onFailed")
                        }
                        MobclickAgent.onEvent(this@MainActivity, "HomeBackAd", "AdOnLoadFailed")
                        showFullScreenVideoAd()
                    }

                    override fun onSucceed(interstitialAd: InterstitialAd) {
                        if (DebugConfig.isDebug) {
                            Log.i("MainActivityLog", "onSucceed")
                        }
                        // A TT ad with AdStyle ordinal 0 shows the interstitial itself. Ordinals 1
                        // to 3 open NativeAdInterstitialActivity with different second arguments,
                        // 4 falls back to a full-screen video, and any other ordinal shows
                        // nothing. Non-TT ads always show the interstitial.
                        if (interstitialAd.adType == "TT") {
                            if (DebugConfig.isDebug) {
                                Log.i("MainActivityLog", "getTTNativeDonePage")
                            }
                            if (AdStyle.current().ordinal == 0) {
                                showInterstitialAd(interstitialAd)
                            } else {
                                if (DebugConfig.isDebug) {
                                    Log.i("MainActivityLog", "showTTNativeBackupDonePage")
                                }
                                when (AdStyle.current().ordinal) {
                                    1 ->
                                    {
                                        NativeAdInterstitialActivity.startWithTypes(this@MainActivity, 1003, 1002)
                                    }
                                    2 ->
                                    {
                                        NativeAdInterstitialActivity.startWithTypes(this@MainActivity, 1003, 1001)
                                    }
                                    3 ->
                                    {
                                        NativeAdInterstitialActivity.startWithTypes(this@MainActivity, 1003, 1003)
                                    }
                                    4 ->
                                    {
                                        if (DebugConfig.isDebug) {
                                            Log.i("MainActivityLog", "showTTNativeBackupDonePage---FULL_SCREEN_VIDEO")
                                        }
                                        showFullScreenVideoAd()
                                    }
                                }
                            }
                        } else
                        {
                            showInterstitialAd(interstitialAd)
                        }
                    }
                },this )
            } else {
                if (DebugConfig.isDebug) {
                    Log.i("MainActivityLog", "!existValidAd")
                }

                MobclickAgent.onEvent(this, "HomeBackAd", "NoExistValidAd")
                // With no ready ad in the back placement, the code goes straight to the
                // full-screen video fallback, with backPressedOnce still set.
                showFullScreenVideoAd()
            }
        } else {
            if (DebugConfig.isDebug) {
                Log.i("InterstitialLog", "MainActivity onBackPressed() adEnable is false or adPool have no ad")
            }
            backPressedOnce = true
            // The 3000 ms reset gives the press-twice window: a second press within 3 s reaches
            // super.onBackPressed, and a later one starts over.
            mHandler.postDelayed({ backPressedOnce = false }, 3000)
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Handled on the main thread. Setting selectedItemId also runs the navigation listener, which
     * sets the same page, logs the Turn event and posts a MenuItemRunnable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeTurnEvent(event: ToTurnEvent)
    {
        viewPager.currentItem = 3

        bottomNavigationView.selectedItemId = R.id.menuTiger
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        val hasAgreedPolicy = MMKV.defaultMMKV().getBoolean("MMKV_HAS_AGREED_POLICY", false)
        if (!hasAgreedPolicy) {
            val dialog = PolicyAlert(this)
            dialog.setOnDismissListener {
                //展示隐士协议弹框，需要在弹框消失后立即去请求权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val lastRequestPermissionTime = MMKV.defaultMMKV().getLong("MMKV_LAST_REQUEST_PERMISSION_TIME", 0)
                    var requestPermissionCount = MMKV.defaultMMKV().getInt("MMKV_REQUEST_PERMISSION_COUNT", 0)
                    // Rate limit across launches: at least 600000 ms (10 minutes) since the last
                    // attempt, and fewer than 3 attempts in total. With nothing stored, both
                    // values are 0, so the first dismissal requests. With count 2 and a last
                    // attempt 15 minutes ago, the check passes and stores 3, and no later
                    // dismissal requests again.
                    if (System.currentTimeMillis() - lastRequestPermissionTime > 600000 && requestPermissionCount < 3) {
                        MMKV.defaultMMKV().putLong("MMKV_LAST_REQUEST_PERMISSION_TIME", System.currentTimeMillis())
                        requestPermissionCount++
                        MMKV.defaultMMKV().putInt("MMKV_REQUEST_PERMISSION_COUNT", requestPermissionCount)
                        // Request code 1000. Whether granted or not, the result makes
                        // onRequestPermissionsResult call PermissionHelper.request.
                        ActivityCompat.requestPermissions(
                            this, arrayOf(
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ), 1000
                        )
                    }
                }
                if (DebugConfig.isDebug) {
                    Log.i("LoginLog", "LoginPathChooseActivity onCreate() 点击了同意协议")
                }
            }
            dialog.show()
        } else {
            //每次冷启动都判断权限状态，如果没有同意那么就请求权限
            if (!PermissionHelper.hasPermissions(this)) {
                PermissionHelper.request()
            }
        }


        // FragmentPagerAdapter tags its fragments android:switcher:<pagerId>:<position>. Looking
        // them up first reuses fragments the FragmentManager restored after recreation, so these
        // fields point at the instances the pager actually attaches. New fragments are created
        // only when none is found.
        homeFragment = supportFragmentManager.findFragmentByTag("android:switcher:" + viewPager.id + ":0") as? HomeFragment
            ?: HomeFragment()
        earnCoinFragment = supportFragmentManager.findFragmentByTag("android:switcher:" + viewPager.id + ":1") as? EarnCoinFragment ?: EarnCoinFragment()
        idiomFragment = supportFragmentManager.findFragmentByTag("android:switcher:" + viewPager.id + ":2") as? IdiomFragment ?: IdiomFragment()
        tigerMachineFragment = supportFragmentManager.findFragmentByTag("android:switcher:" + viewPager.id + ":3") as? TigerMachineFragment ?: TigerMachineFragment()
        meFragment = supportFragmentManager.findFragmentByTag("android:switcher:" + viewPager.id + ":4") as? MeFragment ?: MeFragment()
        // Only the current page reaches the resumed state. Positions outside 0 to 4 would return a
        // blank Fragment, but getCount limits the pager to 5.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> homeFragment
                    1 -> earnCoinFragment
                    2 -> idiomFragment
                    3 -> tigerMachineFragment
                    4 -> meFragment
                    else -> Fragment()
                }
            }

            override fun getCount() = 5
        }

        // A limit of 4 with 5 pages keeps every page's fragment alive while switching tabs.
        viewPager.offscreenPageLimit = 4
        // Runs while the pager is still on page 0, the only page where the notice is handled.
        updateNewUserNotice()

        // A null tint list keeps the menu icons' own colors instead of tinting them.
        bottomNavigationView.itemIconTintList = null
        // Each tab sets its page, and every tab except menuWithdraw hides the new-user notice.
        // menuWithdraw maps to page 0 and sets the page before calling updateNewUserNotice, so
        // that method's page-0 check passes.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->

            when (item.itemId) {
                R.id.menuExchange -> {
                    newUserNoticeLayout.visibility = View.GONE
                    viewPager.currentItem = 1
                }
                R.id.menuWithdraw -> {                    viewPager.currentItem = 0
                    updateNewUserNotice()
                }
                R.id.menuChengyu -> {
                    newUserNoticeLayout.visibility = View.GONE
                    viewPager.currentItem = 2
                    EventBus.getDefault().post(ChengyuEvent())
                    MobclickAgent.onEvent(this, "ChengyuGame", "PageViewed")

                }
                R.id.menuTiger -> {
                    newUserNoticeLayout.visibility = View.GONE
                    viewPager.currentItem = 3
                    MobclickAgent.onEvent(this, "Turn", "FromTab")
                }
                R.id.menuMe -> {
                    newUserNoticeLayout.visibility = View.GONE
                    viewPager.currentItem = 4
                }
            }
            // Every selection posts a SelectionEvent for the item 2000 ms later. Posts are never
            // cancelled, so quick taps queue one event each.
            mHandler.postDelayed(MenuItemRunnable(item), 2000)
            // Returning true lets the tapped item be shown as selected.
            return@setOnNavigationItemSelectedListener true
        }
        // The alert can't be dismissed with back, and its confirm runs UpgradeAction. With the
        // default of 0 for min_version_code, no alert is shown.
        if (62 < RemoteConfig.getInt("min_version_code", 0)) {

            SimpleAlert(this,
                "您当前版本过低，请升级到最新版本。",
                "立即升级",
                null).apply {
                    setCancelable(false)
                    confirmCallback = UpgradeAction(this, this@MainActivity)
                    show()
                }

        }

        // Same bucketing as onBackPressed. Each bucket preloads its own placements, so
        // onBackPressed and onResume later find ads under the matching names.
        val firstLaunchTime = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
            .getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
        val newUserdays = RemoteConfig.getInt("new_user_days_count",7)
        val middleUserdays = RemoteConfig.getInt("middle_user_days_count",14)
        val userType =
            if (System.currentTimeMillis() - firstLaunchTime <= newUserdays * 24 * 60 * 60 * 1000L) "NewUser"
            else  if (System.currentTimeMillis() - firstLaunchTime <= middleUserdays * 24 * 60 * 60 * 1000L) "MiddleUser"
            else "OldUser"

        // Only middle and old users preload the CHENGYU placement. Only new users preload the
        // done-page ad when tigerdone_ad_mode is 1, even with donepage_ad_enable off.
        when (userType)
        {
            "NewUser" -> {
                AdManager2.preload("AD_PLACEMENT_CHECK_IN_NEW", this)
                AdManager2.preload("AD_PLACEMENT_TIGER_NEW", this)
                AdManager2.preload("AD_PLACEMENT_TIGER_PAGE_NEW", this)

                SplashAdLoader.preload("AD_PLACEMENT_SPLASH_HOME_PAGE_NEW",this)

                if (RemoteConfig.getInt("home_ad_enable", 1) == 1) {
                    AdManager2.preload("AD_PLACEMENT_HOME_PAGE_NEW", this)
                }
                RewardVideoManager.preload()

                if (RemoteConfig.getInt("homeback_ad_enable",1) == 1) {
                    AdManager.preload("AD_PLACEMENT_HOME_BACK_NEW", this)
                }

                if (RemoteConfig.getInt("donepage_ad_enable",1) == 1 || RemoteConfig.getInt("tigerdone_ad_mode",1)==1) {
                    AdManager.preload("AD_PLACEMENT_DONE_PAGE_NEW", this)
                }
            }
            "MiddleUser" -> {
                AdManager2.preload("AD_PLACEMENT_CHECK_IN_MIDDLE", this)
                AdManager2.preload("AD_PLACEMENT_TIGER_MIDDLE", this)
                AdManager2.preload("AD_PLACEMENT_TIGER_PAGE_MIDDLE", this)
                AdManager2.preload("AD_PLACEMENT_CHENGYU_MIDDLE", this)

                SplashAdLoader.preload("AD_PLACEMENT_SPLASH_HOME_PAGE_MIDDLE",this)
                if (RemoteConfig.getInt("home_ad_enable", 1) == 1) {
                    AdManager2.preload("AD_PLACEMENT_HOME_PAGE_MIDDLE", this)
                }
                RewardVideoManager.preload()
                if (RemoteConfig.getInt("homeback_ad_enable",1) == 1) {
                    AdManager.preload("AD_PLACEMENT_HOME_BACK_MIDDLE", this)
                }
                if (RemoteConfig.getInt("donepage_ad_enable",1) == 1) {
                    AdManager.preload("AD_PLACEMENT_DONE_PAGE_MIDDLE", this)
                }
            }
            "OldUser" -> {
                AdManager2.preload("AD_PLACEMENT_CHECK_IN_OLD", this)
                AdManager2.preload("AD_PLACEMENT_TIGER_OLD", this)
                AdManager2.preload("AD_PLACEMENT_TIGER_PAGE_OLD", this)
                AdManager2.preload("AD_PLACEMENT_CHENGYU_OLD", this)

                SplashAdLoader.preload("AD_PLACEMENT_SPLASH_HOME_PAGE_OLD",this)
                if (RemoteConfig.getInt("home_ad_enable", 1) == 1) {
                    AdManager2.preload("AD_PLACEMENT_HOME_PAGE_OLD", this)
                }
                RewardVideoManager.preload()
                if (RemoteConfig.getInt("homeback_ad_enable",1) == 1) {
                    AdManager.preload("AD_PLACEMENT_HOME_BACK_OLD", this)
                }
                if (RemoteConfig.getInt("donepage_ad_enable",1) == 1) {
                    AdManager.preload("AD_PLACEMENT_DONE_PAGE_OLD", this)
                }
            }
        }

        // PreloadAdIdleHandler returns false, so it runs a single time, once the main queue first
        // goes idle.
        Looper.myQueue().addIdleHandler(PreloadAdIdleHandler)
    }

    /**
     * Request 1000 always hands over to PermissionHelper.request. Request 1001 adds the reminders
     * only when both calendar permissions come back granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1000 ->
                PermissionHelper.request()
            1001 ->
            {
                if (DebugConfig.isDebug) {
                    Log.i("MainActivity", "PERMISSION_CALENDAR_REQUEST_CODE")
                }

                // The size check covers an empty result array, which Android delivers when a
                // permission request is interrupted.
                if (grantResults.size >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    addCalendarReminder()
                } else {
                    Toast.makeText(this, "获取日历权限失败", Toast.LENGTH_LONG).show()


                }
            }
        }

    }

    /**
     * Each resume schedules pending prompts, may show a hot-start splash ad and sends a sign call.
     * It also finishes the activity after a back ad and resets the daily breakthrough count on a
     * new day.
     */
    override fun onResume() {
        super.onResume()

        // Matched by unregisterReceiver in onPause, so registrations stay balanced across resume
        // and pause cycles.
        registerReceiver(homeKeyReceiver, IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"))

        // hasMessages keeps repeated resumes within the 30 s delay from queuing a second prompt.
        if (MMKV.defaultMMKV().getBoolean("MMKV_KEY_NEED_SHOW_EVALUATE_DIALOG", false) && !mHandler.hasMessages(RATE_PROMPT_MESSAGE)) {
            mHandler.sendEmptyMessageDelayed(RATE_PROMPT_MESSAGE, 30000) //30秒后弹出评价弹框
        }

        if (MMKV.defaultMMKV().getBoolean("MMKV_KEY_NEED_SHOW_CALENDER_DIALOG", false) && !mHandler.hasMessages(CALENDAR_PROMPT_MESSAGE)) {
            mHandler.sendEmptyMessageDelayed(CALENDAR_PROMPT_MESSAGE, 30000) //30秒后弹出日历提醒弹框
        }


        DebugConfig.log("SplashAdLog", "hot_start_splash_ad_enable")
        // Needs the remote switch (default 1) and WPApplication.inMainActivity. The flag is
        // cleared below when an ad starts, so later resumes skip this block until it is set true
        // again.
        if (RemoteConfig.getInt("hot_start_splash_ad_enable", 1) == 1 && WPApplication.inMainActivity) {
            DebugConfig.log("SplashAdLog", MMKV.defaultMMKV().getLong("MMKV_KEY_LAST_SPALSH_AD_START_TIME", 0L).toString())
            DebugConfig.log("SplashAdLog", RemoteConfig.getInt("last_splash_ad_interval_seconds", 30).toString())

            // Example with the default 30: the limit is 30000 ms. A resume 45 s after the last
            // splash start passes; one 12 s after goes to the else branch and is counted there.
            // With no stored time, the difference is the whole epoch time, so the first resume
            // passes.
            if (System.currentTimeMillis() - MMKV.defaultMMKV().getLong("MMKV_KEY_LAST_SPALSH_AD_START_TIME", 0L) > RemoteConfig.getInt("last_splash_ad_interval_seconds", 30) * 1000) {
                WPApplication.inMainActivity = false
                // The container is stretched to fill the screen and the bottom navigation is
                // hidden before loading, so the splash covers the tabs.
                splashAdContainer.visibility = View.VISIBLE
                splashAdContainer.removeAllViews()
                val layoutParams = splashAdContainer.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                splashAdContainer.layoutParams = layoutParams
                splashAdContainer.invalidate()
                splashAdContainer.requestLayout()
                bottomNavigationView.visibility = View.INVISIBLE
                // The start time is stored before loading, so the next interval is measured from
                // this attempt whether or not an ad fills.
                MMKV.defaultMMKV().putLong("MMKV_KEY_LAST_SPALSH_AD_START_TIME", System.currentTimeMillis())

                val firstLaunchTime = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
                    .getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
                val newUserdays = RemoteConfig.getInt("new_user_days_count",7)
                val middleUserdays = RemoteConfig.getInt("middle_user_days_count",14)

                val userType =
                    if (System.currentTimeMillis() - firstLaunchTime <= newUserdays * 24 * 60 * 60 * 1000L) "NewUser"
                    else  if (System.currentTimeMillis() - firstLaunchTime <= middleUserdays * 24 * 60 * 60 * 1000L) "MiddleUser"
                    else "OldUser"

                val adPlacement = when (userType) {
                    "NewUser" -> "AD_PLACEMENT_SPLASH_HOME_PAGE_NEW"
                    "MiddleUser" -> "AD_PLACEMENT_SPLASH_HOME_PAGE_MIDDLE"
                    else -> "AD_PLACEMENT_SPLASH_HOME_PAGE_OLD"
                }

                bottomNavigationView.visibility = View.INVISIBLE

                MobclickAgent.onEvent(this, "HomeSplashAd", "AdChance")
                // The placement matches the SplashAdLoader.preload made for the same bucket in
                // onCreate.
                SplashAdLoader.loadAd(adPlacement, SplashListener(this),this)

            } else {
                val eventPrefix = "IntervalTime"
                // Seconds since the last splash start, sorted into analytics buckets. For example,
                // 45 s lands in IntervalTime30To60S and 700 s in IntervalTime600ToBIG.
                val timeInterval = (System.currentTimeMillis() - MMKV.defaultMMKV().getLong("MMKV_KEY_LAST_SPALSH_AD_START_TIME", 0L)) / 1000
                DebugConfig.log("SplashAdLog", "timeInterval---->${timeInterval}")
                MobclickAgent.onEvent(
                    this,
                    "AdWastedForTime",
                    when {
                        timeInterval < 5 -> eventPrefix + "0To5S"
                        timeInterval < 10 -> eventPrefix + "5To10S"
                        timeInterval < 30 -> eventPrefix + "10To30S"
                        timeInterval < 60 -> eventPrefix + "30To60S"
                        timeInterval < 120 -> eventPrefix + "60To120S"
                        timeInterval < 180 -> eventPrefix + "120To180S"
                        timeInterval < 240 -> eventPrefix + "180To240S"
                        timeInterval < 300 -> eventPrefix + "240To300S"
                        timeInterval < 600 -> eventPrefix + "300To600S"
                        else -> eventPrefix + "600ToBIG"
                    }
                )
            }
        }

        // Every resume sends a sign request for the current user id, using the guest endpoint when
        // the user is not logged in.
        if (UserSession.isLoggedIn()) {
            apiService.sign(UserSession.userId()).enqueue(LoggedSignCallback("sign"))
        } else {
            apiService.visitorSign(UserSession.userId()).enqueue(GuestSignCallback("sign"))
        }

        // Once a back ad has started, coming back here ends the activity. The code below still
        // runs in this call.
        if(backPressedOnce) {
            finish()
        }

        // 上次闯关时间
        val lastBreakthroughTimestamp = MMKV.defaultMMKV().getLong("MMKV_LAST_BREAKTHROUGH_TIME", 0L)
        // A stored 0 means no breakthrough has been recorded, which skips the comparison and
        // resets the count.
        if (lastBreakthroughTimestamp!= 0L) {
            val currentTimestamp = System.currentTimeMillis()
            // 创建两个Calendar对象来存储时间戳
            val calendar1 = Calendar.getInstance()
            val calendar2 = Calendar.getInstance()

            // 设置Calendar对象为时间戳的时间
            calendar1.timeInMillis = lastBreakthroughTimestamp
            calendar2.timeInMillis = currentTimestamp

            // 获取年、月和日
            val year1 = calendar1.get(Calendar.YEAR)
            val month1 = calendar1.get(Calendar.MONTH)
            val day1 = calendar1.get(Calendar.DAY_OF_MONTH)

            val year2 = calendar2.get(Calendar.YEAR)
            val month2 = calendar2.get(Calendar.MONTH)
            val day2 = calendar2.get(Calendar.DAY_OF_MONTH)

            // 比较年、月和日
            if (year1 == year2 && month1 == month2 && day1 == day2) {
                // The same local calendar day keeps today's count. Any other day falls through and
                // resets MMKV_BREAKTHROUGH_TODAY_COUNT to 0: for example, a last breakthrough at
                // 23:50 and now 00:10 the next day.
                return
            }
        }
        MMKV.defaultMMKV().putInt("MMKV_BREAKTHROUGH_TODAY_COUNT", 0)
    }

    /**
     * Shows a loaded home-back interstitial. A render failure falls back to the full-screen video,
     * and dismissal finishes the activity, completing the exit started by the back press.
     */
    fun showInterstitialAd(interstitialAd:InterstitialAd) {
        if (DebugConfig.isDebug) {
            Log.i("MainActivityLog", "showInterstitialAd")
        }

        MobclickAgent.onEvent(this , "HomeBackAd", "AdOnLoadSucceed")

        interstitialAd.show(object :
            InterstitialShowListener {

            override fun onAdShow() {
                if (DebugConfig.isDebug) {
                    Log.i("InterstitialLog", "MainActivity onBackPressed onSucceed() onAdShow()")
                }

                MobclickAgent.onEvent(this@MainActivity, "InterstitialStyleClickRate", "InterstitialViewed")
                MobclickAgent.onEvent(this@MainActivity, "HomeBackAd", "AdViewed")
            }

            override fun onAdClicked() {
                MobclickAgent.onEvent(this@MainActivity, "InterstitialStyleClickRate", "InterstitialClicked")
                if (DebugConfig.isDebug) {
                    Log.i("InterstitialLog", "MainActivity onBackPressed onSucceed() onAdClicked()")
                }
            }

            override fun onRenderFail(view: View?, msg: String, code: Int) {
                MobclickAgent.onEvent(this@MainActivity, "HomeBackAd", "AdFailedNoFill")
                if (DebugConfig.isDebug) {
                    Log.i("MainActivityLog", "onRenderFail")
                }
                showFullScreenVideoAd()
                val logContent = "MainActivity onBackPressed onSucceed() onRenderFail()" +
                        " msg = $msg" +
                        " code = $code"
                if (DebugConfig.isDebug) {
                    Log.i("InterstitialLog", logContent)
                }
            }

            override fun onAdDismiss() {
                if (DebugConfig.isDebug) {
                    Log.i("InterstitialLog", "MainActivity onBackPressed() onSucceed() onAdDismiss()")
                }
                finish()
            }
        }, this)
    }


    /**
     * Applies ImmersionBar's default status-bar setup to this activity.
     */
    override fun initStatusBar()
    {
        ImmersionBar.with(this).init()
    }


    /**
     * Fallback for the back ad: loads the shared full-screen video placement. Closing the video
     * finishes the activity. A load failure opens NativeAdInterstitialActivity in a style chosen
     * from remote weights.
     */
    fun showFullScreenVideoAd() {
        FullScreenVideoManager.load(
            "AD_PLACEMENT_FULLSCREEN_VIDEO_ALL",
            object : FullScreenVideoListener {
            override fun onVideoComplete() {

            }

            // A failure leaves the activity open. backPressedOnce is still set, so the next back
            // press, or a return from the native ad activity, ends it.
            override fun onFailed(message: String) {
                var interstitialStyle = AdStyle.Style.NATIVE_GREY_ROUND
                var selectedStyle = AdStyle.Style.NATIVE_BLUE

                if (FeatureFlags.adEnabled) {
                    val nativeGreyWeight = RemoteConfig.getInt("interstitial_style_native_grey_weight", 10)
                    val nativeBlueWeight = RemoteConfig.getInt("interstitial_style_native_blue_weight", 10)
                    val nativeGreyRoundWeight = RemoteConfig.getInt("interstitial_style_native_grey_round_weight", 10)
                    val logContent = "nativeGreyWeight--->$nativeGreyWeight" +
                            " nativeBlueWeight--->$nativeBlueWeight" +
                            " nativeGreyRoundWeight--->$nativeGreyRoundWeight"
                    if (DebugConfig.isDebug) {
                        Log.i("TigerDonePageManager", logContent)
                    }
                    // Ties keep the default NATIVE_GREY_ROUND. With 10/10/10 neither comparison is
                    // strictly greater, so it stays. Grey 20, blue 10, round 15 gives NATIVE_GRAY.
                    // Grey 20, blue 10, round 30 keeps NATIVE_GREY_ROUND. Blue 20 over grey 10 and
                    // round 15 gives NATIVE_BLUE.
                    if(nativeGreyWeight > nativeBlueWeight)
                    {
                        if(nativeGreyWeight > nativeGreyRoundWeight)
                            interstitialStyle = AdStyle.Style.NATIVE_GRAY
                    }
                    else if(nativeBlueWeight > nativeGreyRoundWeight)
                    {
                        interstitialStyle = AdStyle.Style.NATIVE_BLUE
                    }
                    // With ads disabled in FeatureFlags, the style stays NATIVE_BLUE instead of
                    // the weighted pick.
                    selectedStyle = interstitialStyle
                }
                // Ordinals 1 to 3 each open NativeAdInterstitialActivity with a different second
                // argument. Any other ordinal opens nothing.
                when (selectedStyle.ordinal) {
                    1 ->
                    {
                        NativeAdInterstitialActivity.startWithTypes(
                            this@MainActivity, 1003, 1002)

                    }
                    2 ->
                    {
                        NativeAdInterstitialActivity.startWithTypes(
                            this@MainActivity, 1003, 1001)
                    }
                    3 ->
                    {
                        NativeAdInterstitialActivity.startWithTypes(
                            this@MainActivity, 1003, 1003)
                    }
                }

                val logContent = "RewardVideo onFailed" +
                        " adPlacement:" + "AD_PLACEMENT_FULLSCREEN_VIDEO_ALL" +
                        ", message:" + message
                if (DebugConfig.isDebug) {
                    Log.d("TigerAd", logContent)
                }
            }

            override fun onAdViewed() {
                MobclickAgent.onEvent(
                    this@MainActivity,
                    "InterstitialStyleClickRate",
                    "FullScreenVideoViewed"
                )
                if(DebugConfig.isDebug)
                {
                    Log.i("MainActivityLog", "loadFullScreenVideoAd---onAdViewed")
                }
            }

            override fun onAdClicked() {
                MobclickAgent.onEvent(
                    this@MainActivity,
                    "InterstitialStyleClickRate",
                    "FullScreenVideoClicked"
                )

                if(DebugConfig.isDebug)
                {
                    Log.i("MainActivityLog", "loadFullScreenVideoAd---onAdClicked")
                }
            }

            // Closing the video ends the activity. finish goes through runOnUiThread, which runs
            // it directly when already on the main thread.
            override fun onAdClose() {

                if(DebugConfig.isDebug)
                {
                    Log.i("MainActivityLog", "loadFullScreenVideoAd---onAdClose")
                }
                runOnUiThread {
                    finish()
                }
            }
        },this)
    }

    /**
     * Stops the new-user countdown and drops the EventBus subscription made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        newUserCountDownTimer?.cancel()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(homeKeyReceiver)
    }

    /**
     * Shows the bottom new-user withdraw notice, only on page 0. During the first
     * withdraw_0.3_delay_mins minutes after first launch it runs a countdown; afterwards it shows
     * a static notice until the user taps it once.
     */
    fun updateNewUserNotice() {
        if (viewPager.currentItem != 0) {
            return
        }
        val firstTime = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE).getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
        // Example with the default 8: showTime is 480000 ms. A first launch 3 minutes ago leaves
        // 480000 - 180000 = 300000 ms, so the countdown branch runs. A first launch 10 minutes ago
        // gives a negative value and falls through.
        val showTime = RemoteConfig.getInt("withdraw_0.3_delay_mins", 8) * 60000
        val timeDistance = showTime - (System.currentTimeMillis() - firstTime)
        if (timeDistance > 0) {
            newUserNoticeLayout.visibility = View.VISIBLE
            newUserNoticeLayout.setOnClickListener(WithdrawClickListener(0, this))
            // The earlier timer is cancelled first, so returning to this tab never leaves two
            // countdowns writing to newUserDesc.
            newUserCountDownTimer?.cancel()
            // The trailing lambda sets newUserDesc to the same text as the else branch. It rebinds
            // the click to open WithdrawActivity without storing the MMKV click flag.
            newUserCountDownTimer = NewUserTimer(timeDistance, 41, newUserDesc) {
                newUserDesc.text = "当前可提现0.3元，点击提现"
                newUserNoticeLayout.setOnClickListener {
                    MobclickAgent.onEvent(this, "HomeFragment", "BottomWithdrawNotice")
                    startActivity(ActivityIntent(this, WithdrawActivity::class.java))
                }
            }.apply {
                start()
            }
        } else if (MMKV.defaultMMKV().getInt("MMKV_HAS_CLICK_NEW_USER_RED", 0) == 0) {
            // After the window, the notice keeps appearing until MMKV_HAS_CLICK_NEW_USER_RED
            // becomes 1, which WithdrawClickListener type 1 stores on tap. Otherwise visibility is
            // left as it is.
            newUserNoticeLayout.visibility = View.VISIBLE
            newUserDesc.text = "当前可提现0.3元，点击提现"

            newUserNoticeLayout.setOnClickListener(WithdrawClickListener(1, this))


        }
    }


    /**
     * Logs a home-key press when the system closes dialogs with the reason homekey. Other reasons
     * and actions are ignored.
     */
    class HomeKeyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
                val reason = intent.getStringExtra("reason")
                if (reason == "homekey") {
                    context?.also {
                        MobclickAgent.onEvent(context, "HomeFragment", "HomeMenuPressed")
                    }
                }
            }
        }
    }
}
