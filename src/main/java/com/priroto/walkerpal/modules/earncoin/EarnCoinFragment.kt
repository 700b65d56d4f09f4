/*
 * Runs the earn-coins page of MainActivity. It loads the coin balance, the check-in list, the task
 * list and a home banner ad over Retrofit, and shows tasks and hotspot entries in two
 * RecyclerViews. Taps on those rows open activities, reward videos or the app wall, or send
 * coin-claim requests. refreshPage repeats the loads whenever the page is both visible and
 * resumed. The adapters are built over the companion lists, so every load clears and refills those
 * lists in place before calling notifyDataSetChanged. Counters and flags persist in MMKV, and
 * CoinRewardReceiver records the widget pin result; the receiver is registered in onViewCreated
 * and unregistered in onDestroyView.
 */
package com.priroto.walkerpal.modules.earncoin

import android.animation.ValueAnimator
import android.app.Dialog
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import lib.app.core.ad.FeatureFlags
import walk.app.core.ad.loader.AdCallback
import app.core.lib.ads.loader.AdManager2
import walk.app.core.ad.loader.AdView
import walk.app.core.ad.loader.AdViewCallback
import app.walker.core.ad.reward.RewardVideoManager
import app.walker.core.common.ActivityIntent
import walk.app.core.common.ItemClickListener
import app.walk.pal.base.CheckInPeriod
import app.walker.core.common.DebugConfig
import walk.app.core.common.EventTracker
import app.walk.pal.base.NativeAdStyle
import app.walker.core.common.UserSession
import lib.app.core.config.RemoteConfig
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import base.app.core.net.ApiService
import base.app.core.net.CoinApi
import base.app.core.net.CustomDns
import base.app.core.net.StepApi
import base.app.core.step.ShowRedEvent
import base.app.core.step.StepCoinStore
import app.walk.pal.ui.earn.AppWallCallback
import app.walk.pal.ui.earn.CoinAlertClickListener
import app.walk.pal.ui.earn.RewardCoinsCallback
import app.walk.pal.ui.earn.RewardVideoListener
import app.walk.pal.ui.earn.SignDoubleCallback
import app.walk.pal.ui.earn.SignRewardAction
import base.app.core.ui.home.StepInfoCallback
import app.walk.pal.ui.earn.TaskCoinsCallback
import base.app.main.home.model.HotspotItem
import com.priroto.walkerpal.modules.home.view.TaskStatus
import base.app.main.home.model.TaskItem
import base.app.main.home.model.TaskRepository
import base.app.main.home.model.checkin.CheckInInfo
import base.app.main.home.model.checkin.SignStatus
import app.walk.pal.util.ApiExtensions
import app.walker.core.wechat.WechatLoginHelper

import com.iBookStar.views.YmConfig
import unnamed.AlertButtonListener
import com.pw.us.Setting
import com.priroto.walkerpal.MainActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication
import com.priroto.walkerpal.common.NativeAdGetCoinAlert
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.goal.ReachGoalActivity
import com.priroto.walkerpal.modules.home.alert.GetCoinSuccessAlert
import com.priroto.walkerpal.modules.home.alert.GetRandomCoinSuccessAlert
import com.priroto.walkerpal.modules.home.view.ActivityAdapter
import com.priroto.walkerpal.modules.home.view.FullyLinearLayoutManager
import com.priroto.walkerpal.modules.home.view.TaskAdapter
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.login.PhoneNumOperationActivity
import com.priroto.walkerpal.modules.luckydraw.LuckyDrawActivity
import com.priroto.walkerpal.modules.me.InviteCodeActivity
import com.priroto.walkerpal.modules.morningevening.MorningEveningActivity
import com.priroto.walkerpal.modules.tigermachine.TigerMachineActivity
import com.priroto.walkerpal.modules.withdraw.WithdrawActivity
import com.priroto.walkerpal.widget.WalkCoinCollectWidget
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import java.util.Calendar
import java.util.concurrent.locks.ReentrantLock

import kotlinx.android.synthetic.main.fragment_earn_coins.*

import okhttp3.OkHttpClient

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Retrofit

/**
 * Can only be attached to MainActivity: onAttach casts the context to it, so attaching to any
 * other host throws ClassCastException.
 */
class EarnCoinFragment : Fragment() {


    /**
     * Set when a logged-out user taps the check-in hotspot and is sent to log in; onStart clears
     * it once a token exists and then reloads the sign info.
     */
    var needLoginResume = false

    /**
     * Counts home-ad reloads after show failures. refreshPage and onAdViewed reset it to 0, and
     * onAdFailed stops retrying once it reaches 2.
     */
    var adRetryCount = 0



    /**
     * Assigned in onAttach; any use before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity
    /**
     * onViewCreated sets this back to 0, together with the stored default step count, when the
     * stored show day differs from today.
     */
    var newUserStepCount = 0
    /**
     * Built in onAttach over the shared hotspotList, so the hotspot rows reflect whatever that
     * list holds when notifyDataSetChanged runs.
     */
    private lateinit var activityAdapter: ActivityAdapter
    /**
     * Each fragment instance builds its own OkHttp client with the auth interceptor and CustomDns.
     * The coin and step services point at the same base URL but use separate clients.
     */
    val coinService: CoinApi = Retrofit.Builder()
        .client(OkHttpClient.Builder().addInterceptor(ApiParams.AuthInterceptor).dns(CustomDns()).build())
        .baseUrl("https://coins.example/")
        .build()
        .create(CoinApi::class.java)
    val stepService: StepApi = Retrofit.Builder()
        .client(OkHttpClient.Builder().addInterceptor(ApiParams.AuthInterceptor).dns(CustomDns()).build())
        .baseUrl("https://coins.example/")
        .build()
        .create(StepApi::class.java)

    /**
     * Holds either seven placeholder entries (logged out) or the server's sign_info. It is sorted
     * by day, so index currentSignDay - 1 is treated as today's entry.
     */
    val signList = mutableListOf<CheckInInfo>()
    /**
     * 1-based day taken from current_day. A logged-out load sets it to 1.
     */
    var currentSignDay = 1
    /**
     * 1 when today's entry is CHECKED, otherwise 0. It is only updated on a logged-in load whose
     * current_day falls in range.
     */
    var signedToday = 0
    /**
     * Copies isDouble of today's entry. With signedToday at 1, a value of 1 lets the check-in
     * hotspot request a doubled reward, and any other value shows a toast instead.
     */
    var currentSignType = 1

    /**
     * Created at construction over the companion taskList, so it sees every clear and refill made
     * by requestTaskInfo.
     */
    val taskAdapter = TaskAdapter(taskList)
    /**
     * Handler() binds to the looper of the thread that constructs the fragment. Only home-ad
     * retries are posted here, and onStop removes them.
     */
    val handler = Handler()
    /**
     * onDestroyView cancels every animator in this list.
     */
    val animators = mutableListOf<ValueAnimator>()
    private val lock = ReentrantLock()
    /**
     * One receiver per fragment instance. onViewCreated registers it and onDestroyView unregisters
     * it, so the two calls must stay paired for each view.
     */
    val coinReceiver = CoinRewardReceiver()



    /**
     * Companion state is shared by all instances and outlives any one view. pendingCoins starts at
     * 3000 and is replaced by the coins of task 68 whenever the task list reports that task with
     * status 0. It is the amount handed to showAppWall.
     */
    companion object {
        var pendingCoins: Int = 3000

        val taskList = mutableListOf<TaskItem>()
        val hotspotList = mutableListOf<HotspotItem>()


    }




    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as MainActivity
        // Created here rather than in onViewCreated, so the adapter exists before requestSignInfo
        // calls setSignState on it.
        activityAdapter = ActivityAdapter(activity, hotspotList)
    }

    /**
     * Reloads withdraw state, coins, sign info and tasks, then resets the ad retry count and loads
     * a new home ad. onResume and setUserVisibleHint call it only when the page is both resumed
     * and visible.
     */
    fun refreshPage() {
        checkWithdrawState()
        requestCoinsInfo()
        requestSignInfo()
        requestTaskInfo()
        adRetryCount = 0
        requestHomeAd()
        // The two wall counters live in MMKV. Each refresh lets showWallReward use up at most one
        // unit from one of them.
        if(MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_INSTALL_COUNT", 0) > 0 || MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_CHECKIN_COUNT", 0) > 0){
            showWallReward()
        }

        MobclickAgent.onEvent(activity, "EarnCoin","PageViewed" )
    }



    /**
     * Picks a home ad placement from how long ago the app was first launched, shows the loaded ad
     * in adContainer, and retries show failures up to twice.
     */
    fun requestHomeAd() {
        // The default of 1 keeps the ad on unless remote config sets home_ad_enable to another
        // value.
        val homeAdEnable = RemoteConfig.getInt("home_ad_enable", 1) == 1
        if (DebugConfig.isDebug) {
            Log.i("WPLog", "EarnCoinFragment onStart() homeAdEnable = $homeAdEnable")
        }
        if (homeAdEnable) {
            // Read from the multi-process MMKV instance. If no launch time is stored, the default
            // is the current time, so the user counts as NewUser.
            val firstLaunchTime = MMKV.mmkvWithID(
                "WalkerPalInterProcessKV",
                MMKV.MULTI_PROCESS_MODE
            ).getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())

            val newUserDays = RemoteConfig.getInt("new_user_days_count", 7)
            val middleUserDays = RemoteConfig.getInt("middle_user_days_count", 14)

            // With the defaults 7 and 14, a first launch 10 days ago gives 864,000,000 ms. That
            // exceeds 7 × 86,400,000 = 604,800,000 but not 14 × 86,400,000 = 1,209,600,000, so the
            // user is MiddleUser.
            val userType = when {
                System.currentTimeMillis() - firstLaunchTime <= newUserDays * 24 * 60 * 60 * 1000L -> "NewUser"
                System.currentTimeMillis() - firstLaunchTime <= middleUserDays * 24 * 60 * 60 * 1000L -> "MiddleUser"
                else -> "OldUser"
            }

            val homePlacementId = when (userType) {
                "NewUser" -> "AD_PLACEMENT_HOME_PAGE_NEW"
                "MiddleUser" -> "AD_PLACEMENT_HOME_PAGE_MIDDLE"
                else -> "AD_PLACEMENT_HOME_PAGE_OLD"
            }

            MobclickAgent.onEvent(activity, "HomeAd", "AdChance")
            // A load failure (no fill) is only logged; the retry path exists only for show
            // failures reported by AdViewCallback.
            AdManager2.loadAd(homePlacementId, object : AdCallback {
                override fun onFailed(adPlacement: String, message: String) {
                    MobclickAgent.onEvent(activity, "HomeAd", "AdFailed_NoFill")
                }

                override fun onSucceed(ad: AdView) {
                    // adContainer comes from the synthetic view binding and is null once the view
                    // is destroyed. A late ad is then released instead of shown.
                    if (adContainer == null) {
                        ad.release()
                        return
                    }
                    // Clearing the container first makes a retry or refresh replace the previous
                    // ad rather than add a second one.
                    adContainer.removeAllViews()
                    ad.show(adContainer, object : AdViewCallback {
                        override fun onAdViewed() {
                            adRetryCount = 0
                            MobclickAgent.onEvent(activity, "HomeAd", "AdViewed")
                        }

                        override fun onAdClicked() {
                            MobclickAgent.onEvent(activity, "HomeAd", "AdClicked")
                        }

                        override fun onAdFailed(message: String) {
                            // Starting from 0, the first two show failures post reloads 2 s apart
                            // (the count becomes 1, then 2), and a third failure only logs. A
                            // successful view resets the count.
                            if (adRetryCount < 2) {
                                adRetryCount++
                                handler.postDelayed(
                                    { requestHomeAd() },
                                    2000L
                                )
                            }
                            MobclickAgent.onEvent(activity, "HomeAd", "AdFailed_ShowFail")
                        }
                    }, activity)
                }
            }, activity)
        }
    }

    /**
     * When logged out, fills the list locally without touching signedToday, currentSignType or the
     * adapter's sign state. When logged in, loads sign_info and derives today's state from
     * current_day.
     */
    fun requestSignInfo() {
        if (!UserSession.isLoggedIn()) {
            signList.clear()
            // The seven placeholders use days 0 to 6 with coins 28, 38, 48, 58, 68, 118 and 200,
            // all NOT_CHECKED, with the same task id, type and isDouble values. With
            // currentSignDay at 1, index 0 (the day-0 entry) counts as today.
            signList.add(CheckInInfo(0,SignStatus.NOT_CHECKED,28,11,5,1))
            signList.add(CheckInInfo(1,SignStatus.NOT_CHECKED,38,11,5,1))
            signList.add(CheckInInfo(2,SignStatus.NOT_CHECKED,48,11,5,1))
            signList.add(CheckInInfo(3,SignStatus.NOT_CHECKED,58,11,5,1))
            signList.add(CheckInInfo(4,SignStatus.NOT_CHECKED,68,11,5,1))
            signList.add(CheckInInfo(5,SignStatus.NOT_CHECKED,118,11,5,1))
            signList.add(CheckInInfo(6,SignStatus.NOT_CHECKED,200,11,5,1))
            if (signList.size > 1) {
                signList.sortWith(compareBy { it.day })
            }
            currentSignDay = 1
            return
        }

        // The reply is handled on the ApiCallback thread and writes signList and the sign fields
        // in place.
        coinService.getSignInfo(UserSession.authorization()).enqueue(object : ApiCallback("requestSignInfo") {
            override fun onSuccess(data: Any) {
                val response = data as? JSONObject
                val sign_info = response?.optJSONArray("sign_info")
                // If sign_info is missing, the previous list is kept and only current_day is
                // applied to it.
                if (sign_info != null) {
                    signList.clear()
                    for (index in 0 until sign_info.length()) {
                        val task_id = sign_info.getJSONObject(index).optInt("task_id")
                        val task_type = sign_info.getJSONObject(index).optInt("task_type")
                        val sign_day = sign_info.getJSONObject(index).optInt("sign_day")
                        val isSign = sign_info.getJSONObject(index).optInt("isSign")
                        val coins = sign_info.getJSONObject(index).optInt("coins")
                        val is_double = sign_info.getJSONObject(index).optInt("is_double")

                        // isSign 0 gives NOT_CHECKED and any other value gives CHECKED. A missing
                        // key reads as 0 through optInt, so the entry shows as not checked.
                        signList.add(CheckInInfo(sign_day, if (isSign==0) SignStatus.NOT_CHECKED else SignStatus.CHECKED, coins,task_id,task_type,is_double))
                        val message = "signList: ${signList[index]}"
                        if (DebugConfig.isDebug) {
                            Log.d("DebugLog", message)
                        }
                    }
                }

                // Server order is not relied on; sorting by day makes the current_day index line
                // up with the entries.
                if (signList.size > 1) {
                    signList.sortWith(compareBy { it.day })
                }

                // optInt returns 0 for a missing current_day, so the fallback of 1 applies only
                // when the reply is not a JSONObject. A 0 then fails the range check below.
                currentSignDay = response?.optInt("current_day") ?: 1
                // current_day is 1-based and the list was just sorted by day, so entry current_day
                // - 1 is today's entry. A current_day outside 1 to the number of entries leaves the
                // sign state as it was.
                if (currentSignDay !in 1..signList.size) return
                currentSignType = signList[currentSignDay - 1].isDouble
                signedToday = if (signList[currentSignDay - 1].status == SignStatus.CHECKED) 1 else 0
                // setSignState gets 0 when not signed today, 1 when signed with isDouble 1, and 2
                // when signed with any other isDouble value.
                if (signedToday == 1) {
                    if (currentSignType == 1) {
                        activityAdapter.setSignState(1)
                    } else {
                        activityAdapter.setSignState(2)
                    }
                } else {
                    activityAdapter.setSignState(0)
                }
            }
        })
    }


    /**
     * Both branches parse the array the same way: they cache the coins of id 73, drop unsupported
     * ids, map raw status into a task state, build TaskItems, sort by order_index and refresh the
     * adapter. Only the endpoint differs; the logged-out one also sends the common params.
     */
    fun requestTaskInfo() {
        if (DebugConfig.isDebug) {
            Log.i("WPLog", "EarnCoinFragment requestTaskInfo() start")
        }

        if (!UserSession.isLoggedIn()) {
            coinService.getNoLoginTaskInfo(UserSession.authorization(), ApiParams.commonParams()).enqueue(object : ApiCallback("requestNoLoginTaskInfo") {
                override fun onSuccess(data: Any) {
                    if (DebugConfig.isDebug) {
                        Log.i("WPLog", "EarnCoinFragment requestTaskInfo() onResponseSucceed()")
                    }
                    val response = data as? JSONArray
                    if (response != null) {
                        taskList.clear()
                        for (i in 0 until response.length()) {
                            val id = response.getJSONObject(i).optInt("id")
                            // This runs before the supported-id check, so the coins for id 73 are
                            // cached even when that task is not listed.
                            if (id == 73)
                            {
                                WPApplication.idiomRedPacketCoins = response.getJSONObject(i).optInt("coins")
                            }
                            // Ids missing from supportedIds are dropped silently. Id 26 is also
                            // dropped whenever ads are disabled.
                            if (TaskRepository.supportedIds.contains(id)) {
                                if (id == 26 && !FeatureFlags.adEnabled) {
                                    if (DebugConfig.isDebug) {
                                        Log.i("WPLog", "EarnCoinFragment requestTaskInfo() for() continue id = $id and ad isn't enabled")
                                    }
                                } else {
                                    val bigTitle = response.getJSONObject(i).optString("big_title")
                                    val smallTitle = response.getJSONObject(i).optString("small_title")
                                    val iconUrl = response.getJSONObject(i).optString("icon_url")
                                    val coins = response.getJSONObject(i).optInt("coins")
                                    var status = response.getJSONObject(i).optInt("status")
                                    val type = response.getJSONObject(i).optInt("task_type")
                                    val isDouble = response.getJSONObject(i).optInt("is_double")
                                    val taskOrderIndex = response.getJSONObject(i).optInt("order_index")
                                    val buttonText = response.getJSONObject(i).optString("button_text")
                                    // Id 15 posts ShowRedEvent(true) on EventBus whatever its
                                    // status.
                                    if (id == 15) {
                                        EventBus.getDefault().post(ShowRedEvent(true))
                                    }
                                    // Only status 0 is rewritten. Ids 33, 34, 36 and 68 become 5.
                                    // Ids 25, 26, 31 and 32 become 1. Ids 27 to 30 become 1 when
                                    // today's steps reach 2000, 6000, 10000 or 20000, else 3. Any
                                    // other id keeps 0. For example, id 28 at 7500 steps gives 1
                                    // and at 5000 steps gives 3.
                                    if (status == 0) {
                                        if (id == 33 || id == 36 || id == 34 || id == 68) {
                                            if (id == 68) {
                                                pendingCoins = coins
                                            }
                                            status = 5
                                        } else if (id != 26 && id != 25 && id != 32 && id != 31) {
                                            if (id == 27) {
                                                status = if (StepCoinStore.todaySteps() >= 2000) 1 else 3
                                            } else if (id == 28) {
                                                status = if (StepCoinStore.todaySteps() >= 6000) 1 else 3
                                            } else if (id == 29) {
                                                status = if (StepCoinStore.todaySteps() >= 10000) 1 else 3
                                            } else if (id == 30) {
                                                status = if (StepCoinStore.todaySteps() >= 20000) 1 else 3
                                            }
                                        } else {
                                            status = 1
                                        }
                                    }
                                    // Id 32 arriving with status 2 is shown as 4, after the
                                    // status-0 rewrite above.
                                    if (status == 2 && id == 32) {
                                        status = 4
                                    }
                                    // TaskRepository maps the id to a group, the status to a state
                                    // and task_type to an action type. The click handler later
                                    // branches on the ordinals of the group and state.
                                    taskList.add(
                                        TaskItem(
                                            TaskRepository.groupOf(id),
                                            bigTitle,
                                            smallTitle,
                                            iconUrl,
                                            coins,
                                            TaskRepository.stateOf(status),
                                            TaskRepository.actionTypeOf(type),
                                            isDouble,
                                            taskOrderIndex,
                                            buttonText
                                        )
                                    )
                                }
                            }
                        }
                        // Ascending by order_index. sortWith is stable, so equal indexes keep
                        // their server order.
                        taskList.sortWith(Comparator { first, second -> first.orderIndex - second.orderIndex })
                        taskAdapter.notifyDataSetChanged()
                    }
                }
            })
        } else {
            // Same parsing as the logged-out branch, except that an empty array skips the loop and
            // sort but still clears the list and notifies the adapter.
            coinService.getTaskList(UserSession.authorization()).enqueue(object : ApiCallback("requestTaskInfo") {
                override fun onSuccess(data: Any) {
                    if (DebugConfig.isDebug) {
                        Log.i("WPLog", "EarnCoinFragment requestTaskInfo() onResponseSucceed()")
                    }
                    val response = data as? JSONArray
                    if (response != null) {

                        taskList.clear()
                        // An empty reply leaves taskList cleared, so the task list shows no rows.
                        if (response.length() > 0) {
                            for (i in 0 until response.length()) {
                                val id = response.getJSONObject(i).optInt("id")
                                if (id == 73)
                                {
                                    WPApplication.idiomRedPacketCoins = response.getJSONObject(i).optInt("coins")
                                }
                                if (TaskRepository.supportedIds.contains(id)) {
                                    if (id == 26 && !FeatureFlags.adEnabled) {
                                        if (DebugConfig.isDebug) {
                                            Log.i("WPLog", "EarnCoinFragment requestTaskInfo() for() continue id = $id and ad isn't enabled")
                                        }
                                    } else {
                                        val bigTitle = response.getJSONObject(i).optString("big_title")
                                        val smallTitle = response.getJSONObject(i).optString("small_title")
                                        val iconUrl = response.getJSONObject(i).optString("icon_url")
                                        val coins = response.getJSONObject(i).optInt("coins")
                                        var status = response.getJSONObject(i).optInt("status")
                                        val type = response.getJSONObject(i).optInt("task_type")
                                        val isDouble = response.getJSONObject(i).optInt("is_double")
                                        val taskOrderIndex = response.getJSONObject(i).optInt("order_index")
                                        val buttonText = response.getJSONObject(i).optString("button_text")
                                        if (id == 15) {
                                            EventBus.getDefault().post(ShowRedEvent(true))
                                        }

                                        Log.d("EarnCoinFragment", "TaskId=$id")
                                        // Same status rewrite as the logged-out branch: status 0
                                        // becomes 5, 1 or 3 by id and step count, and id 32 with
                                        // status 2 becomes 4.
                                        if (status == 0) {
                                            if (id == 33 || id == 36 || id == 34 || id == 68) {
                                                if (id == 68) {
                                                    pendingCoins = coins
                                                }
                                                status = 5
                                            } else if (id != 26 && id != 25 && id != 32 && id != 31) {
                                                if (id == 27) {
                                                    status = if (StepCoinStore.todaySteps() >= 2000) 1 else 3
                                                } else if (id == 28) {
                                                    status = if (StepCoinStore.todaySteps() >= 6000) 1 else 3
                                                } else if (id == 29) {
                                                    status = if (StepCoinStore.todaySteps() >= 10000) 1 else 3
                                                } else if (id == 30) {
                                                    status = if (StepCoinStore.todaySteps() >= 20000) 1 else 3
                                                }
                                            } else {
                                                status = 1
                                            }
                                        }
                                        if (status == 2 && id == 32) {
                                            status = 4
                                        }
                                        taskList.add(
                                            TaskItem(
                                                TaskRepository.groupOf(id),
                                                bigTitle,
                                                smallTitle,
                                                iconUrl,
                                                coins,
                                                TaskRepository.stateOf(status),
                                                TaskRepository.actionTypeOf(type),
                                                isDouble,
                                                taskOrderIndex,
                                                buttonText
                                            )
                                        )
                                    }
                                }
                            }
                            // Same stable ascending sort by order_index.
                            taskList.sortWith(Comparator { first, second -> first.orderIndex - second.orderIndex })
                        }
                        taskAdapter.notifyDataSetChanged()
                    }
                }
            })
        }
    }


    /**
     * Shows a loading toast, then hands the placement to RewardVideoManager, with the success and
     * failure callbacks wrapped in a RewardVideoListener. rewardFailed defaults to null, and the
     * callers here rely on that default or pass null.
     */
    fun loadRewardVideo(placementId: String, rewardSuccess: (() -> Unit)?, source: String?, rewardFailed: (() -> Unit)? = null) {
        Toast.makeText(activity, "加载中，请稍等", Toast.LENGTH_LONG).show()
        RewardVideoManager.showRewardVideo(placementId, RewardVideoListener(rewardSuccess, rewardFailed), activity)
    }


    /**
     * Handles one pending app-wall reward per call. The install counter is checked first, and the
     * check-in counter only when the install counter is 0. The chosen counter is decremented
     * before the doTask call, then the reply updates the balance and shows a coin alert.
     */
    fun showWallReward() {
        val mmkv = MMKV.defaultMMKV()
        if (mmkv.getInt("MMKV_KEY_WALL_INSTALL_COUNT", 0) > 0) {
            if (DebugConfig.isDebug) {
                Log.i(
                    "WPLog",
                    "loadWallAd onReward--->showWallRewardDialog--MMKV_KEY_WALL_INSTALL_COUNT"
                )
            }
            // The fallback of 1 is never used here, because the branch only runs when the stored
            // count is above 0. A count of 1 becomes 0.
            MMKV.defaultMMKV().putInt(
                "MMKV_KEY_WALL_INSTALL_COUNT", MMKV.defaultMMKV()
                    .getInt("MMKV_KEY_WALL_INSTALL_COUNT", 1) - 1
            )
            // The token is the in-memory session token when non-empty, otherwise the stored login
            // token. Task 68 is used for the install reward, with type 2 and 0 as the last
            // argument.
            coinService.doTask(
                "Bearer " + (if (UserSession.token?.isNotEmpty() == true) UserSession.token
                else MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)), 68, 2, 0
            ).enqueue(object : ApiCallback("loadRewardAd") {
                override fun onSuccess(data: Any) {
                    val response = data as? JSONObject
                    // A missing coins key reads as 0 through optInt, and a non-object reply also
                    // gives 0.
                    UserSession.coins = response?.optInt("coins") ?: 0
                    refreshCoinViews()

                    val rewardCoins = response?.optInt("incr_coins") ?: 0

                    // When the express placement's platform is "TT", NativeAdStyle ordinal 0 shows
                    // GetCoinSuccessAlert, and ordinals 1 and 2 show NativeAdGetCoinAlert with
                    // 1001 or 1002 as the third argument. Any other ordinal shows nothing. Every
                    // other platform gets GetCoinSuccessAlert.
                    if (AdManager2.getPlatform("AD_PLACEMENT_EXPRESS_ALLINONE") == "TT") {
                        when (NativeAdStyle.current().ordinal) {
                            // The close callback does nothing; the double callback only redraws
                            // the balance.
                            0 -> showGetCoinAlert(rewardCoins, 0, "应用墙金币已到账", {}, { refreshCoinViews() })
                            1 -> {
                                val dialog: Dialog = NativeAdGetCoinAlert(activity, 1001, 1001, rewardCoins, 0, "应用墙金币已到账")
                                dialog.setOwnerActivity(activity)
                                dialog.show()
                            }
                            2 -> {
                                val dialog: Dialog = NativeAdGetCoinAlert(activity, 1001, 1002, rewardCoins, 0, "应用墙金币已到账")
                                dialog.setOwnerActivity(activity)
                                dialog.show()
                            }
                            else -> return
                        }
                    } else {
                        showGetCoinAlert(rewardCoins, 0, "应用墙金币已到账", {}, { refreshCoinViews() })
                    }
                }
            })
        } else if (MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_CHECKIN_COUNT", 0) > 0) {
            if (DebugConfig.isDebug) {
                Log.i(
                    "WPLog",
                    "loadWallAd onReward--->showWallRewardDialog--MMKV_KEY_WALL_CHECKIN_COUNT"
                )
            }
            MMKV.defaultMMKV().putInt(
                "MMKV_KEY_WALL_CHECKIN_COUNT", MMKV.defaultMMKV()
                    .getInt("MMKV_KEY_WALL_CHECKIN_COUNT", 1) - 1
            )
            // Same flow as the install branch, but for the check-in counter, using task 71.
            coinService.doTask(
                "Bearer " + (if (UserSession.token?.isNotEmpty() == true) UserSession.token
                else MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)), 71, 2, 0
            ).enqueue(object : ApiCallback("loadRewardAd") {
                override fun onSuccess(data: Any) {
                    val response = data as? JSONObject
                    UserSession.coins = response?.optInt("coins") ?: 0
                    refreshCoinViews()

                    val rewardCoins = response?.optInt("incr_coins") ?: 0

                    // Same alert choice as the install branch: the platform and NativeAdStyle
                    // ordinal pick the dialog.
                    if (AdManager2.getPlatform("AD_PLACEMENT_EXPRESS_ALLINONE") == "TT") {
                        when (NativeAdStyle.current().ordinal) {
                            0 -> showGetCoinAlert(rewardCoins, 0, "应用墙金币已到账", {}, { refreshCoinViews() })
                            1 -> {
                                val dialog: Dialog = NativeAdGetCoinAlert(activity, 1001, 1001, rewardCoins, 0, "应用墙金币已到账")
                                dialog.setOwnerActivity(activity)
                                dialog.show()
                            }
                            2 -> {
                                val dialog: Dialog = NativeAdGetCoinAlert(activity, 1001, 1002, rewardCoins, 0, "应用墙金币已到账")
                                dialog.setOwnerActivity(activity)
                                dialog.show()
                            }
                            else -> return
                        }
                    } else {
                        showGetCoinAlert(rewardCoins, 0, "应用墙金币已到账", {}, { refreshCoinViews() })
                    }
                }
            })
        }
    }

    /**
     * Does nothing when logged out, so the balance keeps its last session values.
     */
    fun requestCoinsInfo() {
        if (!UserSession.isLoggedIn()) {
            return
        }
        coinService.getCoinsInfo(UserSession.authorization()).enqueue(object : ApiCallback(
            "getCoinsInfo"
        ) {
            override fun onSuccess(data: Any) {
                val response = data as? JSONObject

                UserSession.coins = response?.optInt("coins") ?: 0
                // Int.MAX_VALUE applies only when the reply is not a JSONObject. A missing rate
                // key gives 0, which refreshCoinViews turns into a money text of "0".
                UserSession.rate = response?.optInt("rate") ?: Int.MAX_VALUE
                refreshCoinViews()
            }
        })
    }

    /**
     * Claims the task's coins using the group's event id and the action type value.
     * TaskCoinsCallback handles the reply with this fragment and the item. Nothing is sent when
     * logged out.
     */
    fun requestTaskCoins(taskItem: TaskItem) {
        if (UserSession.isLoggedIn()) {
            coinService.doTask(UserSession.authorization(), taskItem.group.eventId, taskItem.actionType.value, 0)
                .enqueue(TaskCoinsCallback(this, taskItem, "getTaskCoins"))
        }
    }

    fun showAppWall(coins: Int, from: String) {
        // The from tag goes into AppWallCallback, and the coin amount becomes the wall's opening
        // coins. Callers pass pendingCoins.
        val setting = Setting(activity, 106, "YOUR_APP_WALL_ID", AppWallCallback(this, from))
        setting.setAppWallOpenCoin(coins)
        ApiExtensions.showAppWall(setting)
    }

    /**
     * Shows the balance and its money value, both read from UserSession.
     */
    fun refreshCoinViews() {
        // The view is gone when a reply comes after the page was left; the session keeps the coins.
        if (currentCoinsTextView == null) return
        currentCoinsTextView.text = UserSession.coins.toString()
        // Coins 12345 at rate 10000 give 1.2345, formatted as "1.23". A balance or rate of 0 shows
        // "0" and skips the division. String.format uses the default locale, so the decimal mark
        // follows it.
        val money = if (UserSession.coins != 0 && UserSession.rate != 0) {
            String.format("%.2f", UserSession.coins.toFloat() / UserSession.rate)
        } else {
            "0"
        }
        currentMoneyTextView.text = "≈" + money + "元"
    }

    /**
     * A null listener leaves the alert's own callback in place. The wall callback is always set to
     * a CoinAlertClickListener for this fragment.
     */
    fun showGetCoinAlert(coins: Int, doubleCoins: Int, title: String, closeListener: (() -> Unit)?, doubleListener: (() -> Unit)?) {
        val alert = GetCoinSuccessAlert(activity, coins, doubleCoins, title)
        if (closeListener != null) {
            alert.dismissCallback = closeListener
        }
        if (doubleListener != null) {
            alert.doubleCoinCallback = doubleListener
        }
        alert.wallCallback = CoinAlertClickListener(this)
        alert.setOwnerActivity(activity)
        alert.show()
    }

    /**
     * Same as showGetCoinAlert, but the dismiss callback is required and the alert takes an
     * extra-coins amount.
     */
    fun showRandomCoinAlert(coins: Int, extraCoins: Int, listener: () -> Unit) {
        val alert = GetRandomCoinSuccessAlert(activity, coins, extraCoins)
        alert.dismissCallback = listener
        alert.wallCallback = CoinAlertClickListener(this)
        alert.setOwnerActivity(activity)
        alert.show()
    }







    /**
     * Loads withdraw state, coins and tasks, then handles the daily step info and wires the task
     * list. It then rebuilds the hotspots, sizes them, loads sign info, registers the widget
     * receiver and may schedule the widget pin prompt.
     */
    @RequiresApi(26)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        checkWithdrawState()

        requestCoinsInfo()

        requestTaskInfo()

        // Only the day of the month is stored and compared, so the 5th of one month matches the
        // 5th of a later month.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // If a show day is stored and differs from today, the stored step count is reset and no
        // step info is fetched. Otherwise (nothing stored yet, or the same day) today is stored
        // and step info is requested.
        if (MMKV.defaultMMKV().getInt("MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT_SHOW_DAY", -1) != -1
            && MMKV.defaultMMKV().getInt("MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT_SHOW_DAY", -1) != today) {
            newUserStepCount = 0
            MMKV.defaultMMKV().putInt("MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT", 0)
        } else {
            MMKV.defaultMMKV()
                .putInt("MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT_SHOW_DAY", today)
            stepService.getStepInfo().enqueue(StepInfoCallback(this, "getStepInfo"))
        }
        taskRecyclerView.run {
            layoutManager = FullyLinearLayoutManager(activity)
            adapter = taskAdapter
            isFocusable = false
        }
        // onDestroyView cancels the buttons' pulse; a new view starts it again.
        taskAdapter.pulseAnimator?.start()
        // The login check runs before any action. Without a token, every state except NOT_ENOUGH
        // shows the login prompt or login screen and stops. NOT_ENOUGH tasks go on to the state
        // handling.
        taskAdapter.onItemClickListener = object : ItemClickListener {
            override fun onItemClick(position: Int, itemView: View) {
                // The adapter position indexes the shared taskList directly, so the adapter must
                // show rows in that list's order.
                val pendingTaskItem = taskList[position]
                val token = if (UserSession.token?.isNotEmpty() == true) UserSession.token
                else MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
                if ((token == null || token.isEmpty()) && pendingTaskItem.state != TaskStatus.NOT_ENOUGH) {
                    val mainact: Context = activity
                    // Remote login_prompt_enable set to 1 shows a confirm dialog with
                    // AlertButtonListener 0 and 1. Any other value opens the login path screen
                    // directly with notSplashLogin set.
                    if (RemoteConfig.getInt("login_prompt_enable", 0) == 1) {
                        MobclickAgent.onEvent(mainact, "LoginPrompt", "Pageview")
                        SimpleAlert(
                            mainact,
                            "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.",
                            "登录",
                            "取消"
                        ).apply {
                            confirmCallback = AlertButtonListener(0, mainact)
                            cancelCallback = AlertButtonListener(1, mainact)
                            show()
                        }
                    }
                    else{
                        mainact.startActivity(ActivityIntent(mainact, LoginPathChooseActivity::class.java)
                            .putExtra("notSplashLogin",true))
                    }
                    return
                }
                val typestr: String
                // Branches follow the ordinals of the task state and task group enums
                when (pendingTaskItem.state.ordinal) {
                    // State 0: groups 0, 6, 7 and 8 open phone binding, WeChat login, invite code
                    // entry or the invite share dialog. Other groups only log the event.
                    0 -> {
                        when (pendingTaskItem.group.ordinal) {
                            0 -> activity.startActivity(
                                ActivityIntent(activity, PhoneNumOperationActivity::class.java)
                                    .putExtra("EXTRA_BIND_PHONE_NUM", true)
                            )
                            6 -> WechatLoginHelper.login(activity)
                            7 -> startActivity(ActivityIntent(activity, InviteCodeActivity::class.java))
                            8 -> activity.showInviteShareDialog(null)
                        }
                        typestr = "TaskId_${pendingTaskItem.group.eventId}_Status_Todo"
                    }
                    // State 1 claims coins. For groups 5, 9 and 14 the claim waits for the share
                    // dialog callback, a successful reward video or the reader's task-complete
                    // event. Every other group claims at once.
                    1 -> {
                        when (pendingTaskItem.group.ordinal) {
                            5 -> activity.showInviteShareDialog { requestTaskCoins(pendingTaskItem) }
                            9 -> loadRewardVideo(
                                "AD_PLACEMENT_REWARD_VIDEO_OTHERS",
                                { requestTaskCoins(pendingTaskItem) },
                                "VideoTask"
                            )
                            14 -> {
                                // The completion observer is registered after opening the reader,
                                // and each completion sends a claim for this item.
                                YmConfig.openReader("com.priroto.walkerpal.novel://www.yuemeng.com?url=https%3A%2F%2FYOUR_CHANNEL.ibookeee.com%3Fchannel%3DYOUR_CHANNEL%26t%3D6%26tk%3DYOUR_TOKEN%26timer%3D1%26sdktype%3Dymtask")
                                YmConfig.setNovelTaskObserver(object : YmConfig.MNovelTaskObserver {
                                    override fun onTaskComplete() {
                                        requestTaskCoins(pendingTaskItem)
                                        Toast.makeText(activity, "闯关任务已完成", Toast.LENGTH_SHORT).show()
                                        if (DebugConfig.isDebug) {
                                            Log.i("WPLog", "HomeFragmnt todoTask() The Task is complete, Get Coins!")
                                        }
                                    }
                                })
                            }
                            15 -> {
                                YmConfig.openReader()
                                // Group 15 claims 1 s after the reader opens. This is posted on
                                // the activity's handler, so onStop does not cancel it.
                                activity.mHandler.postDelayed({ requestTaskCoins(pendingTaskItem) }, 1000L)
                            }
                            else -> requestTaskCoins(pendingTaskItem)
                        }
                        typestr = "TaskId_${pendingTaskItem.group.eventId}_Status_CanGet"
                    }
                    // States 2 and 3 take no action beyond logging the event.
                    2 -> {
                        typestr = "TaskId_${pendingTaskItem.group.eventId}_Status_Done"
                    }
                    3 -> {
                        typestr = "TaskId_${pendingTaskItem.group.eventId}_Status_Waiting"
                    }
                    4 -> {
                        if (pendingTaskItem.group.ordinal == 15) {
                            YmConfig.openReader()
                        }
                        typestr = "TaskId_${pendingTaskItem.group.eventId}_Status_DoneEntry"
                    }
                    // State 5 opens resident entries: groups 16 to 18 open their activities, and
                    // group 19 opens the app wall with pendingCoins.
                    5 -> {
                        when (pendingTaskItem.group.ordinal) {
                            16 -> {
                                startActivity(ActivityIntent(activity, LuckyDrawActivity::class.java))
                                MobclickAgent.onEvent(activity, "100yuan", "FromMyTask")
                            }
                            17 -> {
                                MobclickAgent.onEvent(activity, "tiger", "FromMyTask")
                                startActivity(ActivityIntent(activity, TigerMachineActivity::class.java))
                            }
                            18 -> {
                                ReachGoalActivity.start(activity)
                                MobclickAgent.onEvent(activity, "race", "FromMyTask")
                            }
                            19 -> showAppWall(pendingCoins, "MyTask")
                        }
                        typestr = "TaskId_${pendingTaskItem.group.eventId}_Status_Resident"
                    }
                    else -> return
                }
                // Logs a label built from the event id and the state, e.g. event id 27 in state
                // ordinal 1 gives "TaskId_27_Status_CanGet". Unknown state ordinals return before
                // this line and log nothing.
                MobclickAgent.onEvent(activity, "EarnCoin",typestr)
            }
        }
        withdrawClickView.setOnClickListener {
            startActivity(ActivityIntent(activity, WithdrawActivity::class.java))
            MobclickAgent.onEvent(activity, "EarnCoin", "GetMoneyClicked")
        }
        // The shared list is rebuilt on each new view. A remote value of 0 or less leaves its
        // entry out, and the wall entry also needs ads enabled and MMKV_KEY_WALL_HIDE not equal to
        // 1.
        hotspotList.clear()
        val tigerMachineDaily = RemoteConfig.getInt("hotspots_tiger", 0)
        if(tigerMachineDaily>0) {
            hotspotList.add(HotspotItem(1, R.drawable.tigermachine, "幸运抽奖",tigerMachineDaily))
        }
        val cash100Daily = RemoteConfig.getInt("hotspots_100yuan", 0)
        if(cash100Daily>0) {
            hotspotList.add(HotspotItem(2, R.drawable.hundrendyuan, "百元大奖赛",cash100Daily))
        }
        val walkChallengeDaily = RemoteConfig.getInt("hotspots_walkrace", 0)
        if(walkChallengeDaily>0) {
            hotspotList.add(HotspotItem(0, R.drawable.daybuquan, "达标赛",walkChallengeDaily))
        }
        val checkinDaily = RemoteConfig.getInt("hotspots_checkin", 0)
        if(checkinDaily>0) {
            hotspotList.add(HotspotItem(3, R.drawable.day_welfare, "每日签到",checkinDaily))
        }
        val wallDaily = RemoteConfig.getInt("hotspots_wall", 0)
        if(wallDaily > 0 && FeatureFlags.adEnabled && MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_HIDE", 0) != 1) {
            hotspotList.add(HotspotItem(4,R.drawable.game_play, "应用试玩",wallDaily))
        }
        val morningDaily = RemoteConfig.getInt("hotspots_morning", 0)
        if(morningDaily > 0) {
            hotspotList.add(HotspotItem(5,R.drawable.morning_eve, "早晚打卡",morningDaily))
        }

        // Sorted by descending priority. The sort is stable, so equal priorities keep the
        // insertion order: tiger, hundred-yuan, race, check-in, wall, morning-evening.
        if (hotspotList.size > 1) {
            hotspotList.sortWith(compareByDescending { it.priority })
        }
        activityRecyclerView.run {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            adapter = activityAdapter
            isFocusable = false
        }
        activityAdapter.onItemClickListener = object : ItemClickListener {
            override fun onItemClick(position: Int, itemView: View) {
                // Branches follow the type of the tapped hotspot.
                when(hotspotList[position].type) {
                    0-> {
                        ReachGoalActivity.start(activity)
                    }
                    1-> {
                        MobclickAgent.onEvent(activity, "tiger", "FromRoataion")
                        startActivity(ActivityIntent(activity, TigerMachineActivity::class.java))
                    }
                    2-> {
                        startActivity(ActivityIntent(activity, LuckyDrawActivity::class.java))
                        MobclickAgent.onEvent(activity, "100yuan", "FromRoataion")
                        MobclickAgent.onEvent(activity, "EarnCoin", "100yuanEntryClicked")
                    }
                    3-> {
                        // The check-in entry has a login check that also sets needLoginResume.
                        // Signed today with type 1 asks for a doubled reward. Signed with any
                        // other type shows a toast. Not yet signed does nothing here.
                        val token = if (UserSession.token?.isNotEmpty() == true) UserSession.token
                        else MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
                        if (token == null || token.isEmpty()) {
                            val mainact: Context = activity
                            if (RemoteConfig.getInt("login_prompt_enable", 0) == 1) {
                                MobclickAgent.onEvent(mainact, "LoginPrompt", "Pageview")
                                SimpleAlert(
                                    mainact,
                                    "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.",
                                    "登录",
                                    "取消"
                                ).apply {
                                    confirmCallback = AlertButtonListener(0, mainact)
                                    cancelCallback = AlertButtonListener(1, mainact)
                                    show()
                                }
                            }
                            else{
                                mainact.startActivity(ActivityIntent(mainact, LoginPathChooseActivity::class.java)
                                    .putExtra("notSplashLogin",true))
                            }
                            needLoginResume = true
                            return
                        }
                        if(signedToday == 1){
                            if (currentSignType == 1) {
                                // Relies on currentSignDay having been set by requestSignInfo on a
                                // list that has an entry at that position.
                                val pendingSignItem = signList[currentSignDay - 1]
                                if (FeatureFlags.adEnabled) {
                                    // SignRewardAction runs as the reward video's success
                                    // callback; no failure callback is given.
                                    loadRewardVideo(
                                        "AD_PLACEMENT_REWARD_VIDEO_OTHERS",
                                        SignRewardAction(this@EarnCoinFragment, pendingSignItem),
                                        null,
                                        null
                                    )
                                }
                                else {
                                    // With ads off, the doubled reward is requested directly.
                                    // Passing signItem routes requestSignDouble to the signDouble
                                    // endpoint.
                                    requestSignDouble(pendingSignItem.taskId, pendingSignItem.taskType, signItem = pendingSignItem)
                                }
                            }
                            else{
                                Toast.makeText(activity, "今日已签到", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                    4-> {
                        showAppWall(pendingCoins, "Hotspots")
                    }
                    5-> {
                        val pageType: Int
                        // CheckInPeriod.current of 1 opens the page with 1001. Any other value
                        // uses 1002.
                        if(CheckInPeriod.current == 1){
                            pageType = 1001
                        }
                        else{
                            pageType = 1002
                        }
                        MorningEveningActivity.start(activity, pageType)
                    }
                }
            }
        }
        // Five or more items get 2/9 of the screen width each, one to four items a quarter, and
        // none a fifth. On a 1080 px screen, six items are 240 px wide and three are 270 px.
        val screenWidth = WPApplication.context.resources.displayMetrics.widthPixels
        activityAdapter.itemWidth = if (activityAdapter.items.isNotEmpty()) {
            if (activityAdapter.items.size >= 5) screenWidth * 2 / 9 else screenWidth / 4
        } else {
            screenWidth / 5
        }
        activityAdapter.notifyDataSetChanged()
        // Runs after the adapter is wired, because a logged-in reply calls setSignState on it.
        requestSignInfo()
        val filter = IntentFilter()
        filter.addAction("com.walkpay.widget.success.CALLBACK")
        // Registered on the activity, not the fragment, so it must be unregistered through the
        // activity as well.
        activity.registerReceiver(coinReceiver, filter)
        if (MMKV.defaultMMKV().getBoolean("MMKV_KEY_NEED_SHOW_WIDGET_DIALOG", false)) {
            // Runs 2 s later on the activity's handler. Below API 26 only the version event is
            // tracked and the flag stays set, so the next view tracks it again.
            activity.mHandler.postDelayed({
                EventTracker.track(activity, "widget_prompt", "timing_right")
                val sdkInt = Build.VERSION.SDK_INT
                if (sdkInt < 26) {
                    EventTracker.track(activity, "widget_prompt", "android_version_wrong_$sdkInt")
                } else {
                    val appWidgetManager = activity.getSystemService(AppWidgetManager::class.java)
                    val widgetProvider = ComponentName(activity, WalkCoinCollectWidget::class.java)
                    if (appWidgetManager.isRequestPinAppWidgetSupported) {
                        EventTracker.track(activity, "widget_prompt", "pageview")
                        EventTracker.track(activity, "widget_prompt", "home")
                        val intent = Intent("com.walkpay.widget.success.CALLBACK")
                        // The system sends this broadcast when the user pins the widget. The
                        // action matches the one coinReceiver listens for, and FLAG_ONE_SHOT lets
                        // it fire once.
                        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                        appWidgetManager.requestPinAppWidget(widgetProvider, null, pendingIntent)
                    } else {
                        EventTracker.track(activity, "widget_prompt", "rom_wrong")
                    }
                    // The flag is cleared whether or not pinning is supported, so the prompt is
                    // tried once on API 26 and above.
                    MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_WIDGET_DIALOG", false)
                }
            }, 2000L)
        }
    }
    /**
     * Does nothing when logged out. Once more time than withdraw_remind_days has passed since
     * install, the withdraw button is styled right away. Before that, the same styling waits for a
     * non-empty withdraw list.
     */
    fun checkWithdrawState() {
        if (!UserSession.isLoggedIn()) {
            return
        }
        val daysToShowWithdraw = RemoteConfig.getInt("withdraw_remind_days",3)
        val installTime = WPApplication.context.packageManager
            .getPackageInfo(WPApplication.context.packageName, 0).firstInstallTime
        val current = System.currentTimeMillis()
        // The default of 3 days gives 3 × 24 × 3600 × 1000 = 259,200,000 ms. The 1000L makes the
        // last step a Long multiplication.
        if (current - installTime > daysToShowWithdraw * 24 * 3600 * 1000L) {
            withdrawTextView.setBackgroundResource(R.drawable.bg_withdraw)
            withdrawTextView.text = "提现"
        } else {
            // This one-off client has the auth interceptor but no CustomDns, unlike the two
            // service fields.
            val mRetrofit = Retrofit.Builder()
                .client(OkHttpClient.Builder().addInterceptor(ApiParams.AuthInterceptor).build())
                .baseUrl("https://coins.example/")
                .build()
            val service = mRetrofit.create(ApiService::class.java)
            service.getWithdrawList(UserSession.authorization()).enqueue(object : ApiCallback("getWithdrawList") {
                override fun onSuccess(data: Any) {
                    val response = data as? JSONArray
                    // The null check on withdrawTextView covers a reply that arrives after the
                    // view is destroyed.
                    if (response != null && response.length() > 0 && withdrawTextView != null) {
                        for (index in 0 until response.length()) {
                            response.getJSONObject(index).optString("name")
                            response.getJSONObject(index).optInt("is_can_cash")
                        }
                        withdrawTextView.setBackgroundResource(R.drawable.bg_withdraw)
                        withdrawTextView.text = "提现"
                    }
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_earn_coins, container, false)
    }

    /**
     * Stops every animation tied to the view and unregisters the receiver registered in
     * onViewCreated. The task pulse is started again on the next onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        animators.forEach { it.cancel() }
        taskAdapter.pulseAnimator?.cancel()
        taskAdapter.pulsingButtons.clear()
        for (imageView in activityAdapter.animatedIcons) {
            (imageView.drawable as AnimationDrawable).stop()
        }
        activity.unregisterReceiver(coinReceiver)
    }

    /**
     * Together with setUserVisibleHint, this refreshes the page when the second of its two
     * conditions becomes true: being resumed and being visible to the user.
     */
    override fun onResume() {
        super.onResume()
        val message = "onResume${userVisibleHint}"
        if (DebugConfig.isDebug) {
            Log.i("EarnCoinFragment", message)
        }
        if (userVisibleHint) {
            refreshPage()
        }
    }
    /**
     * With no signItem, it calls doTask with the given task id and type and 1, and
     * RewardCoinsCallback handles the reply. With a signItem it calls signDouble with the item's
     * task id, type and day, but only when logged in; otherwise nothing is sent.
     */
    fun requestSignDouble(userTaskId: Int, taskType: Int, extraCoins: Int? = null, doubleCoins: Int? = null, signItem: CheckInInfo? = null) {
        if (signItem == null) {
            coinService.doTask(
                "Bearer " + (if (UserSession.token?.isNotEmpty() == true) UserSession.token else
                    MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)), userTaskId, taskType, 1, null, null
            ).enqueue(RewardCoinsCallback(this, "loadRewardAd"))
        }
        else if (UserSession.isLoggedIn()) {
            coinService.signDouble(UserSession.authorization(), signItem.taskId, signItem.taskType, signItem.day)
                .enqueue(SignDoubleCallback(this, signItem, "signDouble"))
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Covers becoming visible while already resumed; onResume covers the opposite order.
        if (isVisibleToUser && isResumed) refreshPage()
    }
    /**
     * On return from the login started by the check-in hotspot, a token now being present clears
     * the flag and reloads sign info 500 ms later. Without a token the flag stays set for the next
     * start.
     */
    override fun onStart() {
        super.onStart()
        if (DebugConfig.isDebug) {
            Log.i("LoginLog", "EarnCoinFragment 重要信息 onStart()")
        }
        if (needLoginResume) {
            val token = if (UserSession.token?.isNotEmpty() == true) UserSession.token
            else MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
            if (token != null && token.isNotEmpty()) {
                needLoginResume = false
                if (DebugConfig.isDebug) {
                    Log.i("LoginLog", "EarnCoinFragment 重要信息 onStart() 开启延迟")
                }
                activity.mHandler.postDelayed({
                    if (DebugConfig.isDebug) {
                        Log.i("LoginLog", "EarnCoinFragment 重要信息 onStart() 延迟结束，开始请求")
                    }
                    requestSignInfo()
                }, 500L)
            }
        }
    }
    override fun onStop() {
        super.onStop()
        // This drops the pending home-ad retries posted on handler. Callbacks posted on
        // activity.mHandler are not affected.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * A nested class, not an inner one, so it holds no fragment reference. It records in MMKV that
     * the widget was added when the pin callback broadcast arrives.
     */
    class CoinRewardReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.walkpay.widget.success.CALLBACK" == intent.action) {
                MobclickAgent.onEvent(context, "widget_prompt", "yes")
                MMKV.defaultMMKV().putBoolean("MMKV_HAS_ADD_WIDGET", true)
            }
        }
    }

}
