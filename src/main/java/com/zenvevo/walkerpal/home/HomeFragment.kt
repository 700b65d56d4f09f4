/*
 * Drives a home screen that shows today's step count from a bound step-counting service and
 * fetches coin data from a Retrofit backend. That data covers the coin balance, step-coin claims,
 * four coin bubble views, a daily check-in strip and a task list. Every backend call is enqueued
 * with a bearer token from CommonUtils and handled the same way: the body is read once as a string
 * and logged, then parsed as JSON, and the code acts only when the HTTP call succeeded and the
 * JSON code equals CommonUtils.REQUEST_SUCCESS_CODE. Shared state lives in fields (the task and
 * sign lists that back their adapters, the streak length, claim eligibility) and in MMKV, which
 * keeps the step baseline of the last claim. onViewCreated starts everything, fragmentVisible
 * repeats the refreshes whenever the page becomes visible, and successful claims call back into
 * the refresh methods so the balance and lists redraw from server data.
 */
package com.zenvevo.walkerpal.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvevo.walkerpal.MainActivity
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.alert.CustomAlert
import com.zenvevo.walkerpal.alert.GetCoinSuccessAlert
import com.zenvevo.walkerpal.alert.GetMoneySuccessAlert
import com.zenvevo.walkerpal.alert.NewerRedPaperAlert
import com.priroto.walkerpal.modules.home.alert.CheckInAlert
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.DebugLog
import com.zenvevo.walkerpal.common.OnItemClickListener
import app.walker.core.common.ActivityIntent
import com.zenvevo.walkerpal.common.WalkerManager
import com.zenvevo.walkerpal.home.view.BubbleCoinView
import com.priroto.walkerpal.modules.home.view.FullyLinearLayoutManager
import base.app.main.home.model.checkin.CheckInInfo
import com.zenvevo.walkerpal.home.view.SignInAdapter
import base.app.main.home.model.checkin.SignStatus
import com.zenvevo.walkerpal.home.view.Task
import com.zenvevo.walkerpal.home.view.TaskAdapter
import com.zenvevo.walkerpal.home.view.TaskId
import com.priroto.walkerpal.modules.home.view.TaskStatus
import base.app.main.home.model.TaskActionType
import com.priroto.walkerpal.modules.home.view.WalkProgressView
import com.zenvevo.walkerpal.home.view.getTaskId
import com.zenvevo.walkerpal.home.view.getTaskStatus
import com.zenvevo.walkerpal.home.view.getTaskType
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.zenvevo.walkerpal.me.EarnStrategyActivity
import com.zenvevo.walkerpal.me.InviteCodeActivity
import com.tencent.mmkv.MMKV
import com.today.step.lib.ISportStepInterface
import com.today.step.lib.TodayStepService
import okhttp3.ResponseBody
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Must be hosted by MainActivity, because onAttach casts its context to that type. Retrofit
 * delivers the enqueued callbacks below on the Android main thread, so they update views directly
 * without posting.
 */
class HomeFragment : Fragment() {

    /**
     * Members here are static, so they are shared by every instance of the fragment and can be
     * read from other classes without a fragment reference.
     */
    companion object {
        /**
         * Step count recorded at the last successful step-coin claim, the baseline subtracted by
         * updateHomeCoinsInfo and getStepCoins on the day in MMKV_KEY_LAST_GET_COIN_DAY; on any
         * other day the count starts from 0, and so does the baseline.
         */
        const val MMKV_KEY_LAST_GET_COIN_STEP = "MMKV_KEY_LAST_GET_COIN_STEP"
        /**
         * Holds the yyyy-MM-dd string produced by today() at the last successful step-coin claim.
         * lastGetCoinStep compares it with the current date to decide whether the stored step
         * baseline still applies.
         */
        const val MMKV_KEY_LAST_GET_COIN_DAY = "MMKV_KEY_LAST_GET_COIN_DAY"
        /**
         * onViewCreated sets this flag to true before it shows the new-user alert. As a result the
         * alert appears at most once for as long as the default MMKV storage keeps the flag, even
         * if the user dismisses it without acting.
         */
        const val MMKV_KEY_HAS_SHOWN_NEWER_RED_PAPER_ALERT = "MMKV_KEY_HAS_SHOWN_NEWER_RED_PAPER_ALERT"
        /**
         * Today's step count as last read by refreshStep. It is static, so it outlives any one
         * fragment instance, and it is 0 until the step service has answered at least once.
         */
        var currentDayStep = 0
    }

    /**
     * True only when the latest checkStepCoins response had is_enable_exchange equal to 1. It
     * stays false until that response arrives, and while it is false a logged-in tap on
     * getCoinButton shows a toast instead of calling getStepCoins.
     */
    private var canWithDrawStepCoins = false

    /**
     * AIDL proxy for the step service, assigned in onServiceConnected. While it is null,
     * refreshStep treats the step count as 0.
     */
    private var iSportStepInterface: ISportStepInterface? = null

    /**
     * Created in onViewCreated and passed to both bindService and unbindService. The same object
     * must be used for both calls, which is why it is kept in a field.
     */
    private lateinit var stepServiceConnection: ServiceConnection

    /**
     * Number of consecutive check-in days. initSignList loads it from sign_days, and sign
     * increments it locally after each successful check-in so the label updates without a reload.
     */
    private var signDays = 0

    /**
     * current_day from the sign list response, or -1 until that response arrives. It is internal
     * so that other classes in the module can read it.
     */
    internal var currentDay = -1

    /**
     * A single Retrofit service instance per fragment, built from the shared CommonUtils.retrofit
     * client and used by every request method below.
     */
    internal val request: HomeFragmentRequest = CommonUtils.retrofit.create(HomeFragmentRequest::class.java)

    /**
     * Backing list for taskAdapter. refreshTask clears and refills this same instance rather than
     * replacing it, so the adapter keeps its reference and only needs notifyDataSetChanged to
     * redraw.
     */
    internal val taskList = mutableListOf<Task>()

    /**
     * Created at construction time, before any view exists, with the live taskList. initTaskList
     * later attaches it to taskRecyclerView.
     */
    private val taskAdapter = TaskAdapter(taskList)

    /**
     * The host activity captured in onAttach. It serves as the Context for dialogs, intents,
     * colour resources, toasts and binding to the step service.
     */
    private lateinit var activity: MainActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the fragment is attached to any activity other than
        // MainActivity.
        activity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Reads today's step count from the service and renders it as a large number followed by a
     * smaller unit. It also hands the count to WalkerManager and sets the progress view. It runs
     * on service connect, whenever the page becomes visible, and before every step-coin check or
     * claim, so currentDayStep is fresh when those compute leftSteps.
     */
    fun refreshStep() {
        try {
            // Falls back to 0 when the service is not bound yet. The read is a cross-process AIDL
            // call, which is why the whole body sits inside a RemoteException catch. No other
            // exception type is caught here.
            currentDayStep = iSportStepInterface?.currentTimeSportStep ?: 0
            val spanText = SpannableString("$currentDayStep 步")
            // The spans split the text by position: everything except the last two characters (the
            // space and the unit) gets 46dp, and those last two get 13dp. The true flag makes the
            // size dip-based. For 1234 steps the text has length 6, so 0..4 is large and 4..6 is
            // small.
            spanText.setSpan(
                AbsoluteSizeSpan(46, true), 0, spanText.length - 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanText.setSpan(
                AbsoluteSizeSpan(13, true), spanText.length - 2, spanText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            requireView().findViewById<TextView>(R.id.todayStepCount).text = spanText
            WalkerManager.storeStep(currentDayStep)
            // Progress is the step count divided by 6000 as a float, and nothing clamps it here.
            // For example, 3000 steps give 0.5 and 9000 steps give 1.5.
            requireView().findViewById<WalkProgressView>(R.id.walkProgressView)
                .progress = currentDayStep / 6000f
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the step service and also binds to it, so it keeps running beyond this binding. The
     * connection refreshes the step count as soon as the interface is available; onDestroyView
     * unbinds it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same explicit intent is used for startService and bindService, so both calls reach
        // the same TodayStepService.
        val intent = Intent(activity, TodayStepService::class.java)
        // Because the service is started as well as bound, unbinding in onDestroyView does not
        // stop it, and counting goes on while the screen is gone.
        activity.startService(intent)
        stepServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // Wraps the raw binder in the AIDL interface so that later calls go through the
                // generated proxy.
                iSportStepInterface = ISportStepInterface.Stub.asInterface(service)
                // Refreshes at once, because until now the screen showed the count read while
                // iSportStepInterface was still null.
                this@HomeFragment.refreshStep()
            }

            override fun onServiceDisconnected(name: ComponentName) {
            }
        }
        // BIND_AUTO_CREATE creates the service if needed. The connection callback fires later on
        // the main thread, not during this call.
        activity.bindService(intent, stepServiceConnection, Context.BIND_AUTO_CREATE)
        // The flag is written before the alert is shown, so a crash or dismissal still counts as
        // shown and the alert is not offered again.
        if (!MMKV.defaultMMKV().getBoolean(MMKV_KEY_HAS_SHOWN_NEWER_RED_PAPER_ALERT, false)) {
            MMKV.defaultMMKV().putBoolean(MMKV_KEY_HAS_SHOWN_NEWER_RED_PAPER_ALERT, true)
            NewerRedPaperAlert(activity).also {
                // From the alert, a user who is not logged in goes to the login screen. A
                // logged-in user's click is handed to NewerRedPaperClickListener, which is built
                // with this fragment.
                it.setOnClickListener(View.OnClickListener {
                    if (!CommonUtils.isLogin()) {
                        startActivity(ActivityIntent(activity, LoginPathChooseActivity::class.java))
                    } else {
                        NewerRedPaperClickListener(this@HomeFragment).onClick(it)
                    }
                })
                it.show()
            }
        }
        // These three calls and the button setup below all use requireView. They therefore have to
        // run here, after the view exists. Each starts its own independent request, and the
        // requests may complete in any order.
        initRandomCoins()
        initSignList()
        initTaskList()
        //设置圈圈内部金币
        updateHomeCoinsInfo()
        // The button has three outcomes. A user who is not logged in goes to login. A logged-in
        // user claims step coins when the last check allowed it, and otherwise sees a toast. The
        // label that updateHomeCoinsInfo sets mirrors these same three states.
        requireView().findViewById<Button>(R.id.getCoinButton).setOnClickListener {
            if (!CommonUtils.isLogin()) {
                startActivity(ActivityIntent(activity, LoginPathChooseActivity::class.java))
            } else {
                // This flag reflects the latest checkStepCoins response. The server decides again
                // in getStepCoins, and that response alone updates the balance.
                if (canWithDrawStepCoins) {
                    getStepCoins()
                } else {
                    Toast.makeText(activity, "多多运动赚金币", Toast.LENGTH_LONG).show()
                }
            }
        }
        requireView().findViewById<TextView>(R.id.earnMoneyStrategyTextView).setOnClickListener {
            startActivity(ActivityIntent(activity, EarnStrategyActivity::class.java))
        }
        requireView().findViewById<View>(R.id.withdrawClickView).setOnClickListener {
            startActivity(ActivityIntent(activity, WithdrawActivity::class.java))
        }
    }

    override fun onDestroyView() {
        // Pairs with the bindService call in onViewCreated. Since the service was also started, it
        // keeps running after this unbind.
        activity.unbindService(stepServiceConnection)
        super.onDestroyView()
    }

    /**
     * This handles ViewPager page switches, while onResume below handles returning from another
     * screen (and a page marked visible before its view exists). onResume checks userVisibleHint
     * so a resumed off-screen page does not refresh.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Also requires a view, because before onCreateView has run the refresh methods would find
        // no view. For a page marked visible that early, onResume performs the refresh instead.
        if (isVisibleToUser && view != null) {
            fragmentVisible()
        }
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            fragmentVisible()
        }
    }

    /**
     * Refreshes the balance and claim state, the step count and the task list. Only refreshStep
     * finishes synchronously. The other two enqueue requests that update the UI when they return.
     */
    private fun fragmentVisible() {
        updateHomeCoinsInfo()
        refreshStep()
        refreshTask()
    }

    /**
     * Refreshes the step-coin button and the balance. A logged-in user triggers a step refresh and
     * a checkStepCoins request that restyles the button. A user who is not logged in gets a
     * login-styled button straight away. In both cases getCoinsInfo then reloads the coin total.
     * sign, getStepCoins and fragmentVisible call it to resync with the server.
     */
    private fun updateHomeCoinsInfo() {
        if (CommonUtils.isLogin()) {
            refreshStep()
            val sp = MMKV.defaultMMKV()
            // These are the steps taken since today's last successful claim. The result is
            // clamped at 0 so that a stored baseline above the current count (e.g. 8000 stored,
            // 500 now) sends 0 rather than -7500.
            var leftSteps = currentDayStep - lastGetCoinStep(sp)
            if (leftSteps < 0) {
                leftSteps = 0
            }
            // Sends only the steps taken since the last claim of today. For example, with 6500
            // steps now and a baseline of 4000, it sends 2500. The server reply decides whether
            // claiming is allowed.
            request.checkStepCoins(leftSteps, "Bearer ${CommonUtils.token}")
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        // An OkHttp ResponseBody can be read only once, so the text is captured
                        // here and reused for both the log and the JSON parsing. A missing body
                        // becomes an empty string, which the check below rejects.
                        val resultString = response.body()?.string() ?: ""
                        DebugLog.d(
                            "checkStepCoins response.code() : ${response.code()} \n response.message() : ${response.message()}" +
                                    " \n response.body()?.string() : $resultString"
                        )
                        // An HTTP error, an empty body or a JSON code other than the success code
                        // leaves the button and canWithDrawStepCoins exactly as they were.
                        if (response.isSuccessful && resultString.isNotEmpty()) {
                            try {
                                val jsonObject = JSONObject(resultString)
                                if (jsonObject.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                    // If data is missing, the safe call yields null, and null == 1
                                    // is false, so eligibility becomes false rather than throwing.
                                    canWithDrawStepCoins =
                                        jsonObject.optJSONObject("data")?.optInt("is_enable_exchange") == 1
                                    if (canWithDrawStepCoins) {
                                        // Claimable state uses an orange background and
                                        // non-claimable uses gray. In both states the text is
                                        // white. Only the label and background show the
                                        // difference.
                                        requireView().findViewById<Button>(R.id.getCoinButton).text = "领取金币"
                                        requireView().findViewById<Button>(R.id.getCoinButton)
                                            .setTextColor(activity.resources.getColor(R.color.white))
                                        requireView().findViewById<Button>(R.id.getCoinButton)
                                            .setBackgroundResource(R.drawable.shape_arc_rect_orange)
                                    } else {
                                        requireView().findViewById<Button>(R.id.getCoinButton).text = "去运动"
                                        requireView().findViewById<Button>(R.id.getCoinButton)
                                            .setTextColor(activity.resources.getColor(R.color.white))
                                        requireView().findViewById<Button>(R.id.getCoinButton)
                                            .setBackgroundResource(R.drawable.shape_arc_rect_gray)
                                    }
                                }
                            } catch (e: Exception) {
                                // Catches JSON parse failures and anything thrown while updating
                                // views. They are only printed and leave the screen unchanged.
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                        DebugLog.d("error code: ${throwable.message}")
                    }
                })
        } else {
            // The logged-out style uses the primary colour on a white background.
            // canWithDrawStepCoins is not touched in this branch.
            requireView().findViewById<Button>(R.id.getCoinButton).text = "去登录"
            requireView().findViewById<Button>(R.id.getCoinButton)
                .setTextColor(activity.resources.getColor(R.color.colorPrimary))
            requireView().findViewById<Button>(R.id.getCoinButton)
                .setBackgroundResource(R.drawable.shape_arc_rect_white_20dp)
        }
        // This request runs whether or not the user is logged in, and it runs in parallel with
        // checkStepCoins. Either response may arrive first.
        request.getCoinsInfo("Bearer ${CommonUtils.token}")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val resultString = response.body()?.string() ?: ""
                    DebugLog.d(
                        "getCoinsInfo response.code() : ${response.code()} \n response.message() : ${response.message()}" +
                                " \n response.body()?.string() : $resultString"
                    )
                    if (response.isSuccessful && resultString.isNotEmpty()) {
                        try {
                            val jsonObject = JSONObject(resultString)
                            if (jsonObject.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                // A missing data object gives 0 coins and a rate of Int.MAX_VALUE.
                                // Both values are written to CommonUtils, where other screens can
                                // read them.
                                CommonUtils.coins = jsonObject.optJSONObject("data")?.optInt("coins") ?: 0
                                CommonUtils.rate = jsonObject.optJSONObject("data")?.optInt("rate") ?: Int.MAX_VALUE
                                // The coin text comes from the value just stored. The money text
                                // is read from CommonUtils after coins and rate have been updated.
                                requireView().findViewById<TextView>(R.id.myCurrentCoins).text =
                                    CommonUtils.coins.toString()
                                requireView().findViewById<TextView>(R.id.money).text = CommonUtils.money
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    DebugLog.d("error code: ${throwable.message}")
                }
            })
    }

    /**
     * Entries parsed from the latest getRandomCoinsInfo response. It is cleared and refilled on
     * each successful response that carries a data array.
     */
    private val randomCoinsList = mutableListOf<RandomCoins>()

    /**
     * One coin bubble as sent by the server. position selects which of the four bubble views shows
     * it, and status 0 together with positive coins makes it visible.
     */
    data class RandomCoins(val taskId: Int, val taskType: Int, val coins: Int, val position: Int, val status: Int)

    /**
     * Requests the coin bubbles and fills the four BubbleCoinView slots by position. Click
     * listeners are attached straight away, before the response arrives. Each listener reads the
     * position from the view's tag, which the response sets only on bubbles it shows.
     */
    private fun initRandomCoins() {
        request.getRandomCoinsInfo("Bearer ${CommonUtils.token}")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val resultString = response.body()?.string() ?: ""
                    DebugLog.d(
                        "getRandomCoinsInfo response.code() : ${response.code()} \n response.message() : ${response.message()}" +
                                " \n response.body()?.string() : $resultString"
                    )
                    if (response.isSuccessful && resultString.isNotEmpty()) {
                        try {
                            val jsonObject = JSONObject(resultString)
                            if (jsonObject.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                // optJSONArray returns null when data is missing or is not an
                                // array. In that case the list and the bubble views stay as they
                                // were.
                                val dataJsonArray = jsonObject.optJSONArray("data")

                                dataJsonArray?.let { jsonArray ->
                                    randomCoinsList.clear()
                                    for (i in 0 until jsonArray.length()) {
                                        val taskId = jsonArray.getJSONObject(i).optInt("task_id")
                                        val taskType = jsonArray.getJSONObject(i).optInt("task_type")
                                        val coins = jsonArray.getJSONObject(i).optInt("coins")
                                        val position = jsonArray.getJSONObject(i).optInt("position")
                                        val status = jsonArray.getJSONObject(i).optInt("status")
                                        randomCoinsList.add(
                                            RandomCoins(
                                                taskId,
                                                taskType,
                                                coins,
                                                position,
                                                status
                                            )
                                        )
                                        // Positions 0 to 3 map to left-top, left-bottom, right-top
                                        // and right-bottom. Entries with any other position are
                                        // still added to randomCoinsList but change no view.
                                        when (position) {
                                            0 -> {
                                                // A bubble shows only when status is 0 and coins is
                                                // above 0. Then its text is the amount and its tag
                                                // the position. For example, position 2, status 0
                                                // and coins 30 put "30" on coinRightTop with tag 2.
                                                // Otherwise the view becomes INVISIBLE, which keeps
                                                // its layout space.
                                                if (status == 0 && coins > 0) {
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinLeftTop).text =
                                                        coins.toString()
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinLeftTop).tag =
                                                        position
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinLeftTop).visibility =
                                                        View.VISIBLE
                                                } else {
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinLeftTop).visibility =
                                                        View.INVISIBLE
                                                }
                                            }
                                            1 -> {
                                                if (status == 0 && coins > 0) {
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinLeftBottom).text =
                                                        coins.toString()
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinLeftBottom).tag =
                                                        position
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinLeftBottom).visibility =
                                                        View.VISIBLE
                                                } else {
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinLeftBottom).visibility =
                                                        View.INVISIBLE
                                                }
                                            }
                                            2 -> {
                                                if (status == 0 && coins > 0) {
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinRightTop).text =
                                                        coins.toString()
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinRightTop).tag =
                                                        position
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinRightTop).visibility =
                                                        View.VISIBLE
                                                } else {
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinRightTop).visibility =
                                                        View.INVISIBLE
                                                }
                                            }
                                            3 -> {
                                                if (status == 0 && coins > 0) {
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinRightBottom).text =
                                                        coins.toString()
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinRightBottom).tag =
                                                        position
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinRightBottom).visibility =
                                                        View.VISIBLE
                                                } else {
                                                    requireView().findViewById<BubbleCoinView>(R.id.coinRightBottom).visibility =
                                                        View.INVISIBLE
                                                }
                                            }
                                        }
                                        DebugLog.d("randomCoinsList: ${randomCoinsList[i]}")
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    DebugLog.d("error code: ${throwable.message}")
                }
            })
        // Every bubble passes its tagged position to getRandomCoins. That position is sent to the
        // server as the bubble to claim.
        requireView().findViewById<BubbleCoinView>(R.id.coinLeftTop).setOnClickListener {
            getRandomCoins(it, it.tag as Int)
        }
        requireView().findViewById<BubbleCoinView>(R.id.coinLeftBottom).setOnClickListener {
            getRandomCoins(it, it.tag as Int)
        }
        requireView().findViewById<BubbleCoinView>(R.id.coinRightTop).setOnClickListener {
            getRandomCoins(it, it.tag as Int)
        }
        requireView().findViewById<BubbleCoinView>(R.id.coinRightBottom).setOnClickListener {
            getRandomCoins(it, it.tag as Int)
        }
    }

    /**
     * Backing list for SignInAdapter, kept in day order by initSignList. It is internal so that
     * classes in the module can read it, and sign changes its entries in place.
     */
    internal val signList = mutableListOf<CheckInInfo>()

    /**
     * Loads the check-in days, the streak length and tomorrow's reward, then sets up the check-in
     * RecyclerView. The request and the layout setup run independently. The adapter is installed
     * in a post callback, and whichever of the two finishes last triggers the redraw.
     */
    private fun initSignList() {
        request.getSignList("Bearer ${CommonUtils.token}")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val resultString = response.body()?.string() ?: ""
                    DebugLog.d(
                        "getSignList response.code() : ${response.code()} \n response.message() : ${response.message()}" +
                                " \n response.body()?.string() : $resultString"
                    )
                    if (response.isSuccessful && resultString.isNotEmpty()) {
                        try {
                            val jsonObject = JSONObject(resultString)
                            if (jsonObject.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                // getJSONArray throws JSONException when data exists but has no
                                // sign_info array, and the catch below absorbs it. A missing data
                                // object yields null instead, and parsing is skipped.
                                val dataJsonArray = jsonObject.optJSONObject("data")?.getJSONArray("sign_info")

                                dataJsonArray?.let { jsonArray ->
                                    signList.clear()
                                    for (i in 0 until jsonArray.length()) {
                                        val id = jsonArray.getJSONObject(i).optInt("task_id")
                                        val taskType = jsonArray.getJSONObject(i).optInt("task_type")
                                        val day = jsonArray.getJSONObject(i).optInt("sign_day")
                                        val isSign = jsonArray.getJSONObject(i).optInt("isSign")
                                        val coins = jsonArray.getJSONObject(i).optInt("coins")
                                        val isDouble = jsonArray.getJSONObject(i).optInt("is_double")
                                        // An isSign value of 0 maps to NOT_CHECKED and any other
                                        // value maps to CHECKED. Day, coins, task id, task type
                                        // and is_double are copied as received.
                                        signList.add(
                                            CheckInInfo(
                                                day,
                                                if (isSign == 0) SignStatus.NOT_CHECKED else SignStatus.CHECKED,
                                                coins,
                                                id, taskType, isDouble
                                            )
                                        )
                                        DebugLog.d("signList: ${signList[i]}")
                                    }
                                }
                                // Sorting by day makes list order follow day order whatever order
                                // the server used. The current_day lookup below indexes this
                                // sorted list.
                                signList.sortBy { it.day }
                                // If the post callback has not yet installed an adapter, the safe
                                // call does nothing. The check in that callback then redraws the
                                // already filled list.
                                requireView().findViewById<RecyclerView>(R.id.signInRecyclerView).adapter?.notifyDataSetChanged()
                                signDays = jsonObject.optJSONObject("data")?.optInt("sign_days") ?: 0
                                // The five characters before the number are left plain, and only
                                // the number is coloured. For a 12-day streak the span covers
                                // 5..7.
                                val spanText = SpannableString("已连续签到${signDays}天")
                                spanText.setSpan(
                                    ForegroundColorSpan(activity.resources.getColor(R.color.colorPrimary)),
                                    5, 5 + signDays.toString().length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                requireView().findViewById<TextView>(R.id.continueSignDays).text = spanText
                                // A missing data object or field gives 0 here. That replaces the
                                // -1 initial value.
                                currentDay = jsonObject.optJSONObject("data")?.optInt("current_day") ?: 0
                                // A current_day of 7 wraps to index 0, and any other value is used
                                // directly as the index into the sorted list. So current_day 3
                                // reads signList[3], the fourth entry, and 7 reads signList[0]. An
                                // index past the end throws, and the catch below absorbs it.
                                val day = if (currentDay == 7) 0 else currentDay
                                val coins = signList[day].coins
                                // The six characters before the number stay plain, and the coin
                                // amount is coloured orange. For 100 coins the span covers 6..9.
                                val tomorrowSignSpanText = SpannableString("明日签到可得${coins}金币")
                                tomorrowSignSpanText.setSpan(
                                    ForegroundColorSpan(activity.resources.getColor(R.color.orange)),
                                    6, 6 + coins.toString().length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                requireView().findViewById<TextView>(R.id.tomorrowSignCoins).text =
                                    tomorrowSignSpanText
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    DebugLog.d("error code: ${throwable.message}")
                }
            })
        // Posting delays this block until the RecyclerView has been laid out. Only then is its
        // width measured for the layout choice below.
        requireView().findViewById<RecyclerView>(R.id.signInRecyclerView).post {
            // A horizontal LinearLayoutManager that reports it cannot scroll horizontally. The
            // strip therefore stays fixed even when the items are wider than the view.
            class LinearLayoutManagerWithoutScroll(
                context: Context,
                orientation: Int,
                isReverseLayout: Boolean
            ) : LinearLayoutManager(context, orientation, isReverseLayout) {
                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }

            // The adapter holds the same signList instance that the response fills. Item clicks go
            // through SignListItemClickListener, built with a SignListRunnable that receives this
            // fragment.
            requireView().findViewById<RecyclerView>(R.id.signInRecyclerView).adapter =
                SignInAdapter(signList).apply { setOnItemClickListener(SignListItemClickListener(SignListRunnable(this@HomeFragment))) }
            // Uses a 7-column grid when three sevenths of the width (integer division first)
            // exceed dp2px(80). Otherwise it uses a horizontal list that cannot scroll. For
            // example, a width of 700 gives 700 / 7 * 3 = 300, which is compared with the pixel
            // value returned for 80.
            requireView().findViewById<RecyclerView>(R.id.signInRecyclerView).layoutManager =
                if (requireView().findViewById<RecyclerView>(R.id.signInRecyclerView).width / 7 * 3 > CommonUtils.dp2px(requireContext(), 80f)
                ) GridLayoutManager(
                    requireActivity(),
                    7
                ) else LinearLayoutManagerWithoutScroll(
                    requireActivity(),
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            // Covers the case where the response filled signList before this callback ran. At that
            // time there was no adapter to notify.
            if (signList.size > 0) {
                requireView().findViewById<RecyclerView>(R.id.signInRecyclerView).adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun initTaskList() {
        // Enqueued before the adapter is attached. The response is delivered later on the main
        // thread, by which time taskAdapter is already set on the RecyclerView.
        refreshTask()
        requireView().findViewById<RecyclerView>(R.id.taskRecyclerView).layoutManager =
            FullyLinearLayoutManager(activity)
        taskAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(position: Int) {
            }
        })
        requireView().findViewById<RecyclerView>(R.id.taskRecyclerView).adapter = taskAdapter
        taskAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(position: Int) {
                val item = taskList[position]
                when (item.status) {
                    TaskStatus.CAN_RECEIVE -> {
                        getTaskCoins(item)
                    }
                    TaskStatus.NOT_STARTED -> {
                        todoTask(item)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Reloads the task list and redraws taskAdapter. initTaskList calls it, fragmentVisible calls
     * it, and each successful claim in getTaskCoins calls it, so task statuses follow the server
     * after every change.
     */
    fun refreshTask() {
        request.getTaskList("Bearer ${CommonUtils.token}")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val resultString = response.body()?.string() ?: ""
                    DebugLog.d(
                        "getTaskList response.code() : ${response.code()} \n response.message() : ${response.message()}" +
                                " \n response.body()?.string() : $resultString"
                    )
                    if (response.isSuccessful && resultString.isNotEmpty()) {
                        try {
                            val jsonObject = JSONObject(resultString)
                            if (jsonObject.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                // When data is missing or is not an array, taskList and the
                                // adapter keep their previous contents.
                                val dataJsonArray = jsonObject.optJSONArray("data")

                                dataJsonArray?.let {
                                    taskList.clear()
                                    for (i in 0 until it.length()) {
                                        val id = it.getJSONObject(i).optInt("id")
                                        val bigTitle = it.getJSONObject(i).optString("big_title")
                                        val smallTitle = it.getJSONObject(i).optString("small_title")
                                        val icon = it.getJSONObject(i).optString("icon_url")
                                        val isDouble = it.getJSONObject(i).optInt("is_double")
                                        val taskType = it.getJSONObject(i).optInt("task_type")
                                        val status = it.getJSONObject(i).optInt("status")
                                        val coins = it.getJSONObject(i).optInt("coins")
                                        // The raw task id, status and type integers pass through
                                        // getTaskId, getTaskStatus and getTaskType. The click
                                        // handler then matches on the resulting values.
                                        taskList.add(
                                            Task(
                                                getTaskId(id),
                                                bigTitle,
                                                smallTitle,
                                                icon,
                                                coins,
                                                getTaskStatus(status),
                                                getTaskType(taskType),
                                                isDouble
                                            )
                                        )
                                        DebugLog.d("taskList: ${taskList[i]}")
                                    }
                                    taskAdapter.notifyDataSetChanged()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    DebugLog.d("error code: ${throwable.message}")
                }
            })
    }

    /**
     * Submits a check-in for one signList entry, sending its day, isDouble, taskId and taskType.
     * On success it updates the streak, marks the entry as signed, shows CheckInAlert and reloads
     * the balance from the server.
     */
    fun sign(sign: CheckInInfo) {
        request.sign(sign.day, sign.isDouble,
            sign.taskId, sign.taskType, "Bearer ${CommonUtils.token}")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val resultString = response.body()?.string() ?: ""
                    DebugLog.d(
                        "sign response.code() : ${response.code()} \n response.message() : ${response.message()}" +
                                " \n response.body()?.string() : $resultString"
                    )
                    if (response.isSuccessful && resultString.isNotEmpty()) {
                        try {
                            val jsonObject = JSONObject(resultString)
                            if (jsonObject.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                // The local increment gives the balance a value right away.
                                // updateHomeCoinsInfo at the end then fetches the server total,
                                // which overwrites this.
                                CommonUtils.coins += sign.coins
                                // The count is incremented before the alert is built so that
                                // CheckInAlert receives the new streak length.
                                signDays++
                                CheckInAlert(activity, sign, signDays, 0).show()
                                // The entry held in signList is changed in place, which is
                                // why notifying the adapter is enough to redraw it as signed.
                                sign.status = SignStatus.CHECKED
                                // Rebuilt exactly as in initSignList, with the number after the
                                // five-character prefix coloured, so the label shows the
                                // incremented streak.
                                val spanText = SpannableString("已连续签到${signDays}天")
                                spanText.setSpan(
                                    ForegroundColorSpan(activity.resources.getColor(R.color.colorPrimary)),
                                    5, 5 + signDays.toString().length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                requireView().findViewById<TextView>(R.id.continueSignDays).text = spanText
                                requireView().findViewById<RecyclerView>(R.id.signInRecyclerView).adapter?.notifyDataSetChanged()
                                // Reloads the button state and the server's coin total after the
                                // check-in.
                                updateHomeCoinsInfo()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    DebugLog.d("error code: ${throwable.message}")
                }
            })
    }

    /**
     * Handles a tap on a NOT_STARTED task. INVITE_FRIEND shows a dialog containing the user's
     * invite code, INPUT_INVITE_CODE opens InviteCodeActivity, and every other id does nothing.
     */
    private fun todoTask(task: Task) {
        when (task.id) {
            TaskId.INVITE_FRIEND -> {
                CustomAlert(activity, "好友下载“步行赚”并输入你的邀请码：${CommonUtils.user?.inviteCode}，您可获赠2000金币。", "确定").show()
            }
            TaskId.INPUT_INVITE_CODE -> {
                startActivity(ActivityIntent(activity, InviteCodeActivity::class.java))
            }
            else -> {}
        }
    }

    /**
     * Claims the reward for a CAN_RECEIVE task. Each of the four handled ids sends its own id
     * value, an action type and 0, and other ids send nothing. On success a branch replaces the
     * balance with the server total, shows the increment and reloads the task list.
     */
    private fun getTaskCoins(task: Task) {
        when (task.id) {
            TaskId.INVITE_FRIEND -> {
                request.getCustomTaskDoneCoins(TaskId.INVITE_FRIEND.value, TaskActionType.INVITE_FRIENDS.value, 0,
                    "Bearer ${CommonUtils.token}")
                    .enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                        ) {
                            val resultString = response.body()?.string() ?: ""
                            DebugLog.d(
                                "getCustomTaskDoneCoins response.code() : ${response.code()} \n response.message() : ${response.message()}" +
                                        " \n response.body()?.string() : $resultString"
                            )
                            if (response.isSuccessful && resultString.isNotEmpty()) {
                                try {
                                    val jsonObject = JSONObject(resultString)
                                    if (jsonObject.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                        // The server's total replaces the local balance instead of
                                        // being added to it, and a missing data object resets the
                                        // balance to 0.
                                        CommonUtils.coins = jsonObject.optJSONObject("data")?.optInt("coins") ?: 0
                                        requireView().findViewById<TextView>(R.id.myCurrentCoins).text =
                                            CommonUtils.coins.toString()
                                        requireView().findViewById<TextView>(R.id.money).text = CommonUtils.money
                                        // incr_coins is the amount gained by this claim, shown in
                                        // the alert, with a default of 0 when it is absent.
                                        val dailyDrawCoins =
                                            jsonObject.optJSONObject("data")?.optInt("incr_coins") ?: 0
                                        GetCoinSuccessAlert(activity, dailyDrawCoins).show()
                                        // Reloads the tasks so that the claimed task's new status
                                        // from the server replaces CAN_RECEIVE.
                                        refreshTask()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                            DebugLog.d("error code: ${throwable.message}")
                        }
                    })
            }
            TaskId.INPUT_INVITE_CODE -> {
                // Sent with the LIFE_CYCLE action type, which the BIND_PHONE branch uses as well.
                request.getCustomTaskDoneCoins(TaskId.INPUT_INVITE_CODE.value, TaskActionType.LIFE_CYCLE.value, 0,
                    "Bearer ${CommonUtils.token}")
                    .enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                        ) {
                            val resultString = response.body()?.string() ?: ""
                            DebugLog.d(
                                "getCustomTaskDoneCoins response.code() : ${response.code()} \n response.message() : ${response.message()}" +
                                        " \n response.body()?.string() : $resultString"
                            )
                            if (response.isSuccessful && resultString.isNotEmpty()) {
                                try {
                                    val jsonObject = JSONObject(resultString)
                                    if (jsonObject.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                        CommonUtils.coins = jsonObject.optJSONObject("data")?.optInt("coins") ?: 0
                                        requireView().findViewById<TextView>(R.id.myCurrentCoins).text =
                                            CommonUtils.coins.toString()
                                        requireView().findViewById<TextView>(R.id.money).text = CommonUtils.money
                                        val dailyDrawCoins =
                                            jsonObject.optJSONObject("data")?.optInt("incr_coins") ?: 0
                                        GetCoinSuccessAlert(activity, dailyDrawCoins).show()
                                        refreshTask()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                            DebugLog.d("error code: ${throwable.message}")
                        }
                    })
            }
            TaskId.BIND_PHONE -> {
                // Same flow as the invite code branch, with the BIND_PHONE id and the LIFE_CYCLE
                // action type.
                request.getCustomTaskDoneCoins(TaskId.BIND_PHONE.value, TaskActionType.LIFE_CYCLE.value, 0,
                    "Bearer ${CommonUtils.token}")
                    .enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                        ) {
                            val resultString = response.body()?.string() ?: ""
                            DebugLog.d(
                                "getCustomTaskDoneCoins response.code() : ${response.code()} \n response.message() : ${response.message()}" +
                                        " \n response.body()?.string() : $resultString"
                            )
                            if (response.isSuccessful && resultString.isNotEmpty()) {
                                try {
                                    val jsonObject = JSONObject(resultString)
                                    if (jsonObject.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                        CommonUtils.coins = jsonObject.optJSONObject("data")?.optInt("coins") ?: 0
                                        requireView().findViewById<TextView>(R.id.myCurrentCoins).text =
                                            CommonUtils.coins.toString()
                                        requireView().findViewById<TextView>(R.id.money).text = CommonUtils.money
                                        val dailyDrawCoins =
                                            jsonObject.optJSONObject("data")?.optInt("incr_coins") ?: 0
                                        GetCoinSuccessAlert(activity, dailyDrawCoins).show()
                                        refreshTask()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                            DebugLog.d("error code: ${throwable.message}")
                        }
                    })
            }
            TaskId.NEWER_RED_PAPER -> {
                // This branch is sent with the NEWER_RED_PAPER action type instead of LIFE_CYCLE.
                request.getCustomTaskDoneCoins(TaskId.NEWER_RED_PAPER.value, TaskActionType.NEWER_RED_PAPER.value, 0,
                    "Bearer ${CommonUtils.token}")
                    .enqueue(object : Callback<ResponseBody> {
                        override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                        ) {
                            val resultString = response.body()?.string() ?: ""
                            DebugLog.d(
                                "getCustomTaskDoneCoins response.code() : ${response.code()} \n response.message() : ${response.message()}" +
                                        " \n response.body()?.string() : $resultString"
                            )
                            if (response.isSuccessful && resultString.isNotEmpty()) {
                                try {
                                    val jsonObject = JSONObject(resultString)
                                    if (jsonObject.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                        CommonUtils.coins = jsonObject.optJSONObject("data")?.optInt("coins") ?: 0
                                        requireView().findViewById<TextView>(R.id.myCurrentCoins).text =
                                            CommonUtils.coins.toString()
                                        requireView().findViewById<TextView>(R.id.money).text = CommonUtils.money
                                        val dailyDrawCoins =
                                            jsonObject.optJSONObject("data")?.optInt("incr_coins") ?: 0
                                        // This is the only branch that shows GetMoneySuccessAlert
                                        // rather than GetCoinSuccessAlert for the increment.
                                        GetMoneySuccessAlert(activity, dailyDrawCoins).show()
                                        refreshTask()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                            DebugLog.d("error code: ${throwable.message}")
                        }
                    })
            }
            else -> {}
        }
    }

    /**
     * Claims coins for the steps taken since today's last claim. For example, a baseline of 2000
     * and 5000 steps now send 2500... no: send 3000, and a success stores 5000 as the new
     * baseline, so an immediate second claim would send 0. refreshStep runs first so the
     * subtraction uses a fresh count.
     */
    private fun getStepCoins() {
        refreshStep()
        val sp = MMKV.defaultMMKV()
        var leftSteps = currentDayStep - lastGetCoinStep(sp)
        if (leftSteps < 0) {
            leftSteps = 0
        }
        // Sends the step difference, a fixed 0 and the bearer token. The server's reply decides
        // how many coins are granted.
        request.getStepCoins(leftSteps, 0, "Bearer ${CommonUtils.token}")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val resultString = response.body()?.string() ?: ""
                    DebugLog.d(
                        "getStepCoins response.code() : ${response.code()} \n response.message() : ${response.message()}" +
                                " \n response.body()?.string() : $resultString"
                    )
                    if (response.isSuccessful && resultString.isNotEmpty()) {
                        try {
                            val jsonObject = JSONObject(resultString)
                            if (jsonObject.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                CommonUtils.coins = jsonObject.optJSONObject("data")?.optInt("coins") ?: 0
                                requireView().findViewById<TextView>(R.id.myCurrentCoins).text =
                                    CommonUtils.coins.toString()
                                requireView().findViewById<TextView>(R.id.money).text = CommonUtils.money
                                val dailyDrawCoins =
                                    jsonObject.optJSONObject("data")?.optInt("incr_coins") ?: 0
                                GetCoinSuccessAlert(activity, dailyDrawCoins).show()
                                // The baseline moves only after a successful claim. After a failed
                                // request the same steps are counted again on the next attempt.
                                MMKV.defaultMMKV().putInt(MMKV_KEY_LAST_GET_COIN_STEP, currentDayStep)
                                // Stamping today's date ties the baseline to this day. From the
                                // next date on, lastGetCoinStep returns 0.
                                MMKV.defaultMMKV().putString(MMKV_KEY_LAST_GET_COIN_DAY, today())
                                // Re-runs the eligibility check with the new baseline, so the
                                // button can switch to its non-claimable style.
                                updateHomeCoinsInfo()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    DebugLog.d("error code: ${throwable.message}")
                }
            })
    }

    /** The baseline of today's claims: 0 until the first claim of the day. */
    private fun lastGetCoinStep(sp: MMKV) =
        if (sp.getString(MMKV_KEY_LAST_GET_COIN_DAY, "") == today()) sp.getInt(MMKV_KEY_LAST_GET_COIN_STEP, 0) else 0

    /**
     * Formats the device's local date as yyyy-MM-dd. The baseline reset therefore follows the
     * device clock and time zone, and two calls on the same local day return equal strings.
     */
    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    /**
     * Claims one coin bubble by sending its position and 0. On success it updates the balance,
     * shows the increment and removes the bubble view.
     */
    private fun getRandomCoins(bubble: View, position: Int) {
        request.getRandomCoins(position, 0, "Bearer ${CommonUtils.token}")
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val resultString = response.body()?.string() ?: ""
                    DebugLog.d(
                        "getRandomCoins response.code() : ${response.code()} \n response.message() : ${response.message()}" +
                                " \n response.body()?.string() : $resultString"
                    )
                    if (response.isSuccessful && resultString.isNotEmpty()) {
                        try {
                            val jsonObject = JSONObject(resultString)
                            if (jsonObject.optInt("code") == CommonUtils.REQUEST_SUCCESS_CODE) {
                                CommonUtils.coins = jsonObject.optJSONObject("data")?.optInt("coins") ?: 0
                                requireView().findViewById<TextView>(R.id.myCurrentCoins).text =
                                    CommonUtils.coins.toString()
                                requireView().findViewById<TextView>(R.id.money).text = CommonUtils.money
                                val dailyDrawCoins =
                                    jsonObject.optJSONObject("data")?.optInt("incr_coins") ?: 0
                                GetCoinSuccessAlert(activity, dailyDrawCoins).show()
                                // GONE, unlike the INVISIBLE used for empty slots, also frees the
                                // bubble's layout space. Clearing the tag means the bubble no
                                // longer holds its position.
                                bubble.visibility = View.GONE
                                bubble.tag = null
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    DebugLog.d("error code: ${throwable.message}")
                }
            })
    }
}
