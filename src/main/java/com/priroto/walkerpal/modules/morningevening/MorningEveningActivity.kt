/*
 * Shows the morning or evening check-in page, chosen in onCreate from the
 * FLAG_MORNING_EVENING_FROM extra (1001 morning, 1002 evening). onCreate wires the views to
 * ActionClickListener, asks whether the lucky draw is open and loads a banner ad whose placement
 * depends on how long ago the app first launched. bindData copies a status JSON into the
 * activity's public fields and views, and those fields then steer ActionClickListener, the
 * countdown and the share image. A normal check-in runs showShareAlert, then checkIn, then
 * requestSign and a share dialog. A make-up runs checkLuckyDrawAndSign, sometimes after a reward
 * video, then recheck, then showShareAlert. The companion helpers take the activity as a
 * parameter, and its checkedDates set is shared by every instance.
 */
package com.priroto.walkerpal.modules.morningevening

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.walker.core.modules.tiger.data.TigerBox
import base.app.core.ui.common.view.CountDownTextTimer
import app.walker.core.modules.tiger.BoxRewardCallback
import lib.app.core.feature.morningevening.CheckCountdownCallback
import lib.app.core.feature.morningevening.LuckyDrawStatusCallback
import app.walker.core.modules.tiger.RewardVideoCallback
import lib.app.core.feature.morningevening.ShareImageCallback
import lib.app.core.feature.morningevening.SignCallback
import app.shared.common.base.callback.ExpressAdListener
import app.walker.core.common.DebugConfig
import lib.app.core.util.ShareImageGenerator
import lib.app.core.util.ShareImageTask
import app.walker.core.common.UserSession
import lib.app.core.ad.FeatureFlags
import app.core.lib.ads.loader.AdManager2
import app.walker.core.ad.reward.RewardVideoManager
import lib.app.core.config.RemoteConfig
import lib.app.core.net.ActivityApi
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import base.app.core.net.CustomDns
import app.core.base.network.LuckyDrawApi
import com.gyf.barlibrary.ImmersionBar
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication
import com.priroto.walkerpal.common.calendar.WeekCalendar
import com.priroto.walkerpal.modules.home.alert.ShareWXAlert
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

class MorningEveningActivity : BaseActivity() {
    val handler = Handler()
    /**
     * Read by updateNotOpenLayer: true hides layoutWhenNotOpen, false shows it.
     */
    var isOpen = false

    /**
     * Totals last stored by bindData (0 when absent). The share image reads them, while the share
     * dialog takes its own values from the check-in response.
     */
    var checkMonthDays = 0
    var checkTotalDays = 0
    var exceedPercent = 0
    /**
     * Starts at 1, and bindData also falls back to 1 when the data is not a JSONObject.
     * ActionClickListener and the button styling in bindData both branch on it.
     */
    var checkBtnStatus = 1
    var recheckCount = 0
    /**
     * Window bounds in seconds since the epoch, as the multiplication by 1000 in bindData shows.
     * They stay 0 until data arrives.
     */
    var morningStartTime = 0L
    var morningEndTime = 0L
    var eveningStartTime = 0L
    var eveningEndTime = 0L
    var ruleText = ""

    /**
     * Cleared and refilled from box_list by bindData. Once the list has been filled, indices 0 to
     * 2 are read directly.
     */
    val boxes = mutableListOf<TigerBox>()

    /**
     * Two separate OkHttp clients are built with the same auth interceptor and DNS, one for each
     * API interface.
     */
    val luckyDrawApi: LuckyDrawApi =
        Retrofit.Builder()
            .baseUrl("https://api.service.example/")
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(ApiParams.AuthInterceptor).dns(CustomDns()).build()
            )
            .build()
            .create(LuckyDrawApi::class.java)

    val activityApi: ActivityApi =
        Retrofit.Builder()
            .baseUrl("https://api.service.example/")
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(ApiParams.AuthInterceptor).dns(CustomDns()).build()
            )
            .build()
            .create(ActivityApi::class.java)


    /**
     * Counts down on the check button while the status is 5. It is cancelled in onStop and before
     * each replacement.
     */
    var countDownTimer: CountDownTextTimer? = null
    /**
     * Keeps the latest generator started for sharing, which ShareImageTask runs on its own thread.
     */
    var shareImageGenerator: ShareImageGenerator? = null
    var entryFlag = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_morning_evening)

        // Each page keeps its own flag, so a page opened on top does not change this one's. A
        // missing extra means 1001, the morning page.
        entryFlag = intent.getIntExtra("FLAG_MORNING_EVENING_FROM", 1001)
        // PageViewed is logged on every entry, and a Morning or Evening event is logged per
        // variant below.
        MobclickAgent.onEvent(
            WPApplication.context,
            "MorningEveningPage",
            "PageViewed"
        )
        // Any other flag leaves the layout's default title and images, and topTip gets no click
        // listener.
        when (entryFlag) {
            1001 -> {
                findViewById<TextView>(R.id.toolbarTitle).text = "早起打卡"
                findViewById<ImageView>(R.id.reachGoalTopBg).setImageResource(R.drawable.ic_morning_top_bg)
                findViewById<ImageView>(R.id.topTip).setImageResource(R.drawable.mn_top_tip)
                findViewById<TextView>(R.id.openBoxTitle).text = "早起打卡拿金币"
                MobclickAgent.onEvent(WPApplication.context, "MorningEveningPage", "MorningPageViewed")
                // The tip on the morning page opens the evening page (action 0), and the evening
                // tip does the reverse (action 1).
                findViewById<ImageView>(R.id.topTip).setOnClickListener(
                    ActionClickListener(
                        0,
                        this
                    )
                )
            }
            1002 -> {
                findViewById<TextView>(R.id.toolbarTitle).text = "早睡打卡"
                findViewById<ImageView>(R.id.reachGoalTopBg).setImageResource(R.drawable.ic_evening_top_bg)
                findViewById<ImageView>(R.id.topTip).setImageResource(R.drawable.mn_top_tip2)
                findViewById<TextView>(R.id.openBoxTitle).text = "早睡打卡拿金币"
                MobclickAgent.onEvent(WPApplication.context, "MorningEveningPage", "EveningPageViewed")
                findViewById<ImageView>(R.id.topTip).setOnClickListener(
                    ActionClickListener(
                        1,
                        this
                    )
                )
            }
        }

        findViewById<TextView>(R.id.checkBtn).setOnClickListener(
            ActionClickListener(
                2,
                this
            )
        )
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(
            ActionClickListener(
                3,
                this
            )
        )

        if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() Start")
        // the cached session token wins, otherwise the stored login token is used
        val loginToken = if (UserSession.token?.isNotEmpty() == true) UserSession.token
        else MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
        // The call is asynchronous and LuckyDrawStatusCallback receives the result.
        luckyDrawApi.isLuckyDrawOpen("Bearer $loginToken").enqueue(
            LuckyDrawStatusCallback(
                this,
                "isLuckyDrawOpen"
            )
        )

        findViewById<TextView>(R.id.desc).setOnClickListener(
            ActionClickListener(
                4,
                this
            )
        )

        // First launch time comes from a multi-process MMKV store. When the key is absent the
        // current time is used, so the user counts as new.
        val spInterProcess = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
        val firstLaunchTime: Long = spInterProcess.getLong(
            "MMKV_FIRST_LAUNCH_APP_TIME"
            , System.currentTimeMillis()
        )
        val newUserDaysCount =
            RemoteConfig.getInt("new_user_days_count", 7)
        val middleUserDaysCount =
            RemoteConfig.getInt("middle_user_days_count", 14)
        // With the defaults 7 and 14, a first launch 10 days ago is more than 7 days but at most
        // 14 days, so the user is a MiddleUser. The final 1000L makes the product a Long; 7 days
        // is 604,800,000 ms.
        val userType =
            when {
                System.currentTimeMillis() - firstLaunchTime <= newUserDaysCount * 24 * 60 * 60 * 1000L -> "NewUser"
                System.currentTimeMillis() - firstLaunchTime <= middleUserDaysCount * 24 * 60 * 60 * 1000L -> "MiddleUser"
                else -> "OldUser"
            }

        val adPlacement =
            when (userType) {
                "NewUser" -> "AD_PLACEMENT_TIGER_PAGE_NEW"
                "MiddleUser" -> "AD_PLACEMENT_TIGER_PAGE_MIDDLE"
                else -> "AD_PLACEMENT_TIGER_PAGE_OLD"
            }
        MobclickAgent.onEvent(
            this,
            "TigerAd",
            "AdChance"
        )
        // AdChance is logged before every load, and ExpressAdListener is bound to this activity.
        AdManager2.loadAd(adPlacement, ExpressAdListener(this), this)
    }

    /**
     * Checks in for the current window. triggerPlace is 1 for morning, 2 for evening, and 1 for
     * any other flag. On success it signs and, if the data is a JSONObject, opens the share
     * dialog.
     */
    fun showShareAlert() {
        // Nothing happens when the user is logged out, even though ActionClickListener already
        // tested the token.
        if (!UserSession.isLoggedIn()) return
        val info = this@MorningEveningActivity
        if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() Start")
        val triggerPlace = if (entryFlag == 1001) {
            MobclickAgent.onEvent(
                WPApplication.context,
                "MorningEveningPage",
                "MorningSign"
            )
            1
        } else if (entryFlag == 1002) {
            MobclickAgent.onEvent(
                WPApplication.context,
                "MorningEveningPage",
                "EveningSign"
            )
            2
        } else 1
        activityApi.checkIn(UserSession.authorization(), triggerPlace, ApiParams.commonParams()).enqueue(object : ApiCallback("isLuckyDrawOpen") {
            override fun onSuccess(data: Any) {
                if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() onResponseSucceed() data = $data")
                // requestSign runs for any successful response, whether or not the data is a
                // JSONObject. Type 2 is used for every flag other than 1001.
                if (entryFlag == 1001) {
                    requestSign(this@MorningEveningActivity, 1)
                } else {
                    requestSign(this@MorningEveningActivity, 2)
                }

                // The dialog shows totals from this response, but the image generator below uses
                // the fields bindData stored, which can be from an earlier refresh.
                if (data is JSONObject) {
                    ShareWXAlert(
                        info,
                        entryFlag,
                        data.getInt("check_month_days"),
                        data.getInt("check_total_days"),
                        data.getInt("exceed_people_percent")
                    ).also {
                        it.ownerActivity = info
                    }.apply {
                        // Called with the dialog's result. It shows a progress dialog, builds the
                        // share image on a new thread through ShareImageTask, and hands the result
                        // to ShareImageCallback.
                        resultCallback = {
                            info.showProgressDialog("生成中")
                            val shareImageGenerator = ShareImageGenerator(
                                info,
                                entryFlag,
                                info.checkMonthDays,
                                info.checkTotalDays,
                                info.exceedPercent
                            )
                            shareImageGenerator.setListener(ShareImageCallback(info, it))


                            info.shareImageGenerator = shareImageGenerator
                            Thread(ShareImageTask(shareImageGenerator)).start()
                        }
                    }.show()
                }
            }

            // Errors and network failures are only logged in debug builds, and the user sees
            // nothing.
            override fun onError(error: String, errno: Int) {
                if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() onNoData()")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() onFailure() throwable = ${t.message}")
            }
        })
    }

    /**
     * Shows a long loading toast, then plays a reward video on the shared placement. The
     * callback's block calls checkLuckyDrawAndSign.
     */
    fun loadRewardVideoAd() {
        if (DebugConfig.isDebug) Log.i("WMLog", "loadVideoAd()")
        Toast.makeText(this, "加载中，请稍等", Toast.LENGTH_LONG).show()
        RewardVideoManager.showRewardVideo(
            "AD_PLACEMENT_REWARD_VIDEO_OTHERS",
            RewardVideoCallback { checkLuckyDrawAndSign() },
            this
        )
    }

    /**
     * Make-up check-in. It posts recheck with 2 for the evening page and 1 otherwise, and on
     * success runs showShareAlert, which then checks in, signs and offers sharing.
     */
    fun checkLuckyDrawAndSign() {
        if (!UserSession.isLoggedIn()) return
        val info = this@MorningEveningActivity
        val triggerPlace = if (entryFlag == 1002){
                2
        }else {
            1
        }

        if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() Start")
        activityApi.recheck(UserSession.authorization(), triggerPlace, ApiParams.commonParams()).enqueue(object : ApiCallback("isLuckyDrawOpen") {
            override fun onSuccess(data: Any) {
                info.showShareAlert()
                if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() onResponseSucceed() data = $data")
            }

            override fun onError(error: String, errno: Int) {
                if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() onNoData()")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() onFailure() throwable = ${t.message}")
            }
        })
    }

    override fun initStatusBar() {
        ImmersionBar.with(this).init()
    }

    /**
     * The countdown stops while the page is hidden. bindData creates a new one the next time it
     * sees status 5.
     */
    override fun onStop() {
        countDownTimer?.cancel()
        super.onStop()
    }

    companion object Launcher {

        /**
         * One set for the whole process. bindData clears and refills it on each call, then hands
         * it to WeekCalendar.
         */
        val checkedDates = HashSet<String>()

        /**
         * Callers pass 1001 or 1002, and onCreate reads the value back from the same extra key.
         */
        fun start(context: Context, from: Int) {
            Intent(context, MorningEveningActivity::class.java).run {
                putExtra("FLAG_MORNING_EVENING_FROM", from)
                context.startActivity(this)
            }
        }

        /**
         * The type follows the page (2 for evening, 1 otherwise), and index is passed through
         * unchanged. Logged-out users send no request.
         */
        fun requestBoxReward(info: MorningEveningActivity, index: Int) {
            if (!UserSession.isLoggedIn()) return
            val type = if (info.entryFlag == 1002) 2 else 1
            info.activityApi.getBoxReward(UserSession.authorization(), type, index, ApiParams.commonParams()).enqueue(BoxRewardCallback(info, type, "getBoxReward"))
        }

        /**
         * Logged-in users call sign and others call signOffline, and both report to SignCallback
         * with the same type.
         */
        fun requestSign(info: MorningEveningActivity, type: Int) {
            if (UserSession.isLoggedIn())
                info.activityApi.sign(UserSession.authorization(), type, ApiParams.commonParams()).enqueue(SignCallback(info,  type,"sign"))
            else info.activityApi.signOffline(UserSession.authorization(), type, ApiParams.commonParams()).enqueue(SignCallback(info, type,"sign"))

        }
        /**
         * Hides layoutWhenNotOpen when isOpen is true and shows it otherwise. It does nothing when
         * the current layout has no such view.
         */
        fun updateNotOpenLayer(info: MorningEveningActivity) {
            if (info.isOpen && info.findViewById<RelativeLayout>(R.id.layoutWhenNotOpen) != null) {
                info.findViewById<RelativeLayout>(R.id.layoutWhenNotOpen).visibility = View.GONE
            } else if (info.findViewById<RelativeLayout>(R.id.layoutWhenNotOpen) == null) {
                return
            } else {
                info.findViewById<RelativeLayout>(R.id.layoutWhenNotOpen).visibility = View.VISIBLE
            }
        }

        /**
         * Copies one status JSON into the activity. Data that is not a JSONObject gives a null
         * slogan and the defaults (0, status 1). On a JSONObject, getInt, getLong, getString and
         * getJSONObject throw when a key is missing, whereas box_list is optional. flag picks the
         * window shown in checkDesc, while the countdown picks by entryFlag.
         */
        fun bindData(info: MorningEveningActivity, data: Any?, flag: Int) {
            val getData = (data as? JSONObject)
            info.findViewById<TextView>(R.id.morningSlogan).text = getData?.getString("slogan")

            info.checkMonthDays = getData?.getInt("check_month_days") ?: 0
            info.findViewById<TextView>(R.id.thisMonthCheckCount).text = "${info.checkMonthDays}天"
            info.checkTotalDays = getData?.getInt("check_total_days") ?: 0
            info.findViewById<TextView>(R.id.totalCheckCount).text = "${info.checkTotalDays}天"
            info.exceedPercent = getData?.getInt("exceed_people_percent") ?: 0
            info.findViewById<TextView>(R.id.exceedPercent).text = "${info.exceedPercent}%"
            info.checkBtnStatus = getData?.getInt("check_btn_status") ?: 1
            info.recheckCount = getData?.getInt("recheck_count") ?: 0
            info.morningStartTime = getData?.getLong("check_morning_start_time") ?: 0L
            info.morningEndTime = getData?.getLong("check_morning_end_time") ?: 0L
            info.eveningStartTime = getData?.getLong("check_evening_start_time") ?: 0L
            info.eveningEndTime = getData?.getLong("check_evening_end_time") ?: 0L

            // HH:mm keeps only the time of day, in the device's default time zone. A flag other
            // than 1 or 2 leaves checkDesc unchanged.
            when (flag) {
                1 -> {
                    val windowText = StringBuilder().apply {
                        append("早起打卡: ")
                        append(SimpleDateFormat("HH:mm").format(Date(info.morningStartTime * 1000)))
                        append('-')
                        append(SimpleDateFormat("HH:mm").format(Date(info.morningEndTime * 1000)))
                    }

                    info.findViewById<TextView>(R.id.checkDesc).text = windowText.toString()
                }
                2 -> {
                    val windowText = StringBuilder().apply {
                        append("早睡打卡: ")
                        append(SimpleDateFormat("HH:mm").format(Date(info.eveningStartTime * 1000)))
                        append('-')
                        append(SimpleDateFormat("HH:mm").format(Date(info.eveningEndTime * 1000)))
                    }

                    info.findViewById<TextView>(R.id.checkDesc).text = windowText.toString()
                }
            }

            info.findViewById<TextView>(R.id.checkBtn).apply {
                when (info.checkBtnStatus) {
                    1 -> {
                        text = "打卡"
                        setBackgroundResource(R.drawable.bg_morning_evening_btn)
                    }
                    2 -> {
                        text = if (FeatureFlags.videoRecheck) "看视频补打卡" else "打卡"
                        setBackgroundResource(R.drawable.bg_morning_evening_btn)
                    }
                    3 -> {
                        text = if (FeatureFlags.videoRecheck) "看视频补打卡" else "打卡"
                        setBackgroundResource(R.drawable.bg_grey_round)
                    }
                    4 -> {
                        text = "已打卡"
                        setBackgroundResource(R.drawable.bg_grey_round)
                    }
                    // Counts down to the window start with a 100 ms tick; a start 30 minutes away
                    // gives 1,800,000 ms. The old timer is cancelled first so only one updates the
                    // button. An entryFlag other than 1001 or 1002 leaves countDownTimer null, and
                    // nothing starts.
                    5 -> {
                        setBackgroundResource(R.drawable.bg_grey_round)
                        info.countDownTimer?.cancel()
                        when (info.entryFlag) {
                            1001 -> {
                                info.countDownTimer = CountDownTextTimer(
                                        info.morningStartTime * 1000 - System.currentTimeMillis(),
                                        100L,
                                        this,
                                        "距离早起打卡: ",
                                        CheckCountdownCallback(info)
                                    )
                            }
                            1002 -> {
                                info.countDownTimer = CountDownTextTimer(
                                        info.eveningStartTime * 1000 - System.currentTimeMillis(),
                                        100L,
                                        this,
                                        "距离早睡打卡: ",
                                        CheckCountdownCallback(info)
                                    )
                            }
                        }
                        info.countDownTimer?.start()
                    }
                }
            }

            // Clearing first drops dates from an earlier response. Only calendar entries whose
            // value is 1 count as checked.
            checkedDates.clear()
            getData?.getJSONObject("calendar")?.also {
                val iterator = it.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    if (it.getInt(key) == 1) {
                        checkedDates.add(key)
                    }
                }
            }


            info.findViewById<WeekCalendar>(R.id.weekCalendar).setCheckedDates(checkedDates)

            // A present box_list must hold at least three entries, because indices 0 to 2 are read
            // below. Missing fields inside an entry become 0 through optInt.
            val boxList: JSONArray? = getData?.optJSONArray("box_list")
            if (boxList != null) {
                info.boxes.clear()
                for (i in 0 until boxList.length()) {
                    val id = boxList.getJSONObject(i).optInt("id")
                    val number = boxList.getJSONObject(i).optInt("number")
                    val coin = boxList.getJSONObject(i).optInt("coin")
                    val status = boxList.getJSONObject(i).optInt("status")
                    info.boxes.add(TigerBox(id, number, coin, status))
                }

                info.findViewById<TextView>(R.id.boxText1).text =
                    "+${info.boxes[0].coin}金币"
                info.findViewById<TextView>(R.id.boxText2).text =
                    "+${info.boxes[1].coin}金币"
                info.findViewById<TextView>(R.id.boxText3).text =
                    "+${info.boxes[2].coin}金币"

                info.findViewById<TextView>(R.id.boxDes1).text =
                    "${info.boxes[0].number}次"
                info.findViewById<TextView>(R.id.boxDes2).text =
                    "${info.boxes[1].number}次"
                info.findViewById<TextView>(R.id.boxDes3).text =
                    "${info.boxes[2].number}次"

                // On a 1080 px wide screen at density 3, 40 dp is 120 px, which leaves 960 px. The
                // progress bar is then 240 px (1/4) for box 1, 480 px (1/2) for box 2 and 720 px
                // (3/4) for box 3.
                val boxProgress: FrameLayout.LayoutParams =
                    info.findViewById<View>(R.id.boxProgress).layoutParams as FrameLayout.LayoutParams
                val screenWidthPixels = WPApplication.context.resources.displayMetrics.widthPixels.toFloat()
                val dpBoxProgressWidth = 40f
                val paddingPixels = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dpBoxProgressWidth,
                    WPApplication.context.resources.displayMetrics
                )
                val calculatedBoxProgressWidth = screenWidthPixels - paddingPixels

                // Status 1 shows a closed box with BoxClickListener code 1, status 2 an activated
                // box with code 0, and status 3 the opened image with no listener. Other statuses
                // leave the view untouched. Boxes 2 and 3 use codes 3/2 and 5/4.
                when (info.boxes[0].status) {
                    1 -> {
                        info.findViewById<ImageView>(R.id.box1).setImageResource(R.drawable.day_box_close)
                        boxProgress.width = calculatedBoxProgressWidth.toInt() / 4

                        info.findViewById<View>(R.id.boxProgress).layoutParams =
                            boxProgress
                        info.findViewById<ImageView>(R.id.box1)
                            .setOnClickListener(BoxClickListener(1, info))
                    }
                    2 -> {
                        info.findViewById<ImageView>(R.id.box1).setImageResource(R.drawable.day_box_activated)
                        info.findViewById<ImageView>(R.id.box1).setOnClickListener(BoxClickListener(0, info))
                        boxProgress.width = calculatedBoxProgressWidth.toInt() / 4
                        info.findViewById<View>(R.id.boxProgress).layoutParams =
                            boxProgress
                    }
                    3 -> {
                        info.findViewById<ImageView>(R.id.box1).setImageResource(R.drawable.day_box_opened)
                        info.findViewById<ImageView>(R.id.box1).setOnClickListener(null)
                    }
                }
                when (info.boxes[1].status) {
                    1 -> {
                        info.findViewById<ImageView>(R.id.box2).setImageResource(R.drawable.day_box_close)
                        boxProgress.width = calculatedBoxProgressWidth.toInt() / 2
                        info.findViewById<View>(R.id.boxProgress).layoutParams =
                            boxProgress
                        info.findViewById<ImageView>(R.id.box2)
                            .setOnClickListener(BoxClickListener(3, info))
                    }
                    2 -> {
                        info.findViewById<ImageView>(R.id.box2).setImageResource(R.drawable.day_box_activated)
                        info.findViewById<ImageView>(R.id.box2).setOnClickListener(BoxClickListener(2, info))
                        boxProgress.width = calculatedBoxProgressWidth.toInt() / 2
                        info.findViewById<View>(R.id.boxProgress).layoutParams =
                            boxProgress
                    }
                    3 -> {
                        info.findViewById<ImageView>(R.id.box2).setImageResource(R.drawable.day_box_opened)
                        info.findViewById<ImageView>(R.id.box2).setOnClickListener(null)
                    }
                }
                // Box 3 is handled last, so with status 1 or 2 it overrides the width set by
                // earlier boxes. For example, statuses 3, 1, 2 end at 3/4.
                when (info.boxes[2].status) {
                    1 -> {
                        info.findViewById<ImageView>(R.id.box3).setImageResource(R.drawable.day_box_close)
                        // Division comes first, so 960 / 4 * 3 = 720, and 961 also gives 720
                        // because the remainder is dropped.
                        boxProgress.width = calculatedBoxProgressWidth.toInt() / 4 * 3

                        info.findViewById<View>(R.id.boxProgress).layoutParams =
                            boxProgress
                        info.findViewById<ImageView>(R.id.box3)
                            .setOnClickListener(BoxClickListener(5, info))
                    }
                    2 -> {
                        info.findViewById<ImageView>(R.id.box3).setImageResource(R.drawable.day_box_activated)
                        info.findViewById<ImageView>(R.id.box3).setOnClickListener(BoxClickListener(4, info))
                        boxProgress.width = calculatedBoxProgressWidth.toInt() / 4 * 3
                        info.findViewById<View>(R.id.boxProgress).layoutParams =
                            boxProgress
                    }
                    3 -> {
                        info.findViewById<ImageView>(R.id.box3).setImageResource(R.drawable.day_box_opened)
                        info.findViewById<ImageView>(R.id.box3).setOnClickListener(null)                    }
                }

            }

            // The rule text covers both windows whatever the flag, and takes the weekly thresholds
            // from the boxes (0 before any boxes were loaded). The rules page receives it via
            // ActionClickListener.
            info.ruleText =
                StringBuilder().apply {
                    append("1.每天")
                    append(SimpleDateFormat("HH:mm").format(Date(info.morningStartTime * 1000)))
                    append('-')
                    append(SimpleDateFormat("HH:mm").format(Date(info.morningEndTime * 1000)))
                    append("可进行早起打卡，每天")
                    append(SimpleDateFormat("HH:mm").format(Date(info.eveningStartTime * 1000)))
                    append('-')
                    append(SimpleDateFormat("HH:mm").format(Date(info.eveningEndTime * 1000)))
                    append("可进行早睡打卡。\n")
                    append("2.忘记打卡的，可以当天补打卡，每周补打卡次数不能超过")
                    append("${info.recheckCount}")
                    append("次。\n")
                    append("3.每天完成打卡后可以增加一天的宝箱进度，每周打卡次数达到")
                    append("${info.boxes.getOrNull(0)?.number ?: 0}")
                    append("天、")
                    append("${info.boxes.getOrNull(1)?.number ?: 0}")
                    append("天、")
                    append("${info.boxes.getOrNull(2)?.number ?: 0}")
                    append("天可以领取宝箱金币。\n")
                    append("4.7天养成一个好习惯，祝大家早睡早起身体好！\n")
                    append("5.别忘记把打卡成绩分享到朋友圈哦，坚持的你最棒~")
                }.toString()
        }
    }
}
