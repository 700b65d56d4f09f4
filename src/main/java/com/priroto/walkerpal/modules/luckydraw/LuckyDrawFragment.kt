/*
 * Runs a lucky-draw page. It asks the server whether the draw is open, then loads the current
 * round into text views, a countdown timer, a three-column card grid and a six-column grid of
 * joined users. Sign-up and card requests first pass a login check. When the ad flag is on, they
 * also pass through a reward video whose callback sends the request; the reply callbacks are given
 * this fragment. Server replies write shared fields such as luckyDrawId, cards and luckyDrawOpen,
 * and later clicks read them. Loading starts in onViewCreated and again each time the page is both
 * visible and resumed, and onStop cancels the timer and both animations.
 */
package com.priroto.walkerpal.modules.luckydraw

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import lib.app.core.ad.FeatureFlags
import base.app.core.ad.express.AdManager
import app.walker.core.ad.reward.RewardVideoManager
import app.walker.core.common.ActivityIntent
import app.walker.core.common.DebugConfig
import walk.app.core.common.ItemClickListener
import app.walker.core.common.UserSession
import lib.app.core.config.RemoteConfig
import app.core.base.feature.luckydraw.DoubleCardCallback
import app.shared.common.base.callback.ExpressAdListener
import app.core.base.feature.luckydraw.PastResultCallback
import app.walker.core.modules.tiger.RewardVideoCallback
import app.core.base.feature.luckydraw.ScaleUpdateListener
import app.core.base.feature.luckydraw.SignUpCallback
import app.walker.core.modules.luckydraw.data.JoinUser
import app.core.base.feature.luckydraw.model.LuckyDrawCard
import base.app.core.ui.common.view.CountDownTextTimer
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import app.core.base.network.LuckyDrawApi
import retrofit2.Call
import retrofit2.Retrofit

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.RoundImageView
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.luckydraw.data.LuckyDrawCardAdapter
import com.priroto.walkerpal.modules.luckydraw.data.LuckyDrawJoinUserAdapter
import com.priroto.walkerpal.modules.luckydraw.view.RollPlayTextView
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.math.abs

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import org.json.JSONObject

class LuckyDrawFragment : Fragment() {

    /**
     * The helpers take the fragment as a parameter. Because they sit inside the class, they can
     * reach its private members such as luckyDrawApi, cancelAnimator and the lateinit activity.
     * That activity is only set in onAttach, so these helpers need an attached fragment.
     */
    companion object {
        /**
         * Text colour of the join button while the user has not signed up (is_signup 0).
         */
        val COLOR_RED = Color.parseColor("#B8361C")
        /**
         * Parsed as ARGB, so this is white with partial alpha; the join button uses it once the
         * user has signed up (is_signup 1).
         */
        val COLOR_WHITE_ALPHA = Color.parseColor("#EBFFFFFF")

        /**
         * Builds a SimpleAlert from the fragment's activity, attaches the optional confirm action,
         * and shows it at once. cancelText defaults to null.
         */
        fun showAlert(f : LuckyDrawFragment, title : String, subtitle : String, cancelText : String? = null, confirmCallback : (() -> Unit)? = null) {
            val alert = SimpleAlert(f.activity, title, subtitle, cancelText)
            alert.confirmCallback = confirmCallback
            alert.show()
        }

        /**
         * Shows a toast and hands the reward-video manager a RewardVideoCallback that wraps
         * callback. The follow-up request therefore happens only if and when that callback runs,
         * not when this function returns. umengCode is not used in the body.
         */
        fun loadVideoAd(f : LuckyDrawFragment, callback: () -> Unit, umengCode : String) {
            if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment loadVideoAd()")
            Toast.makeText(f.activity, "加载中，请稍等", Toast.LENGTH_LONG).show()
            RewardVideoManager.showRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", RewardVideoCallback(callback), f.activity)
        }

        fun signUp(f : LuckyDrawFragment) {
            // This is a login check. If remote config "login_prompt_enable" is 1, an analytics
            // event is logged and a dialog offers the login screen. For any other value, including
            // the default 0 when the key is absent, the login screen opens directly. In both cases
            // no sign-up request is sent.
            if (!UserSession.isLoggedIn()) {
                val activity = f.activity
                if (RemoteConfig.getInt("login_prompt_enable", 0) == 1) {
                    MobclickAgent.onEvent(activity, "LoginPrompt", "Pageview")
                    val alert = SimpleAlert(activity, "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.", "登录", "取消")
                    alert.confirmCallback = {
                        activity.startActivity(ActivityIntent(activity, LoginPathChooseActivity::class.java).putExtra("notSplashLogin", true))
                    }
                    alert.cancelCallback = { }
                    alert.show()
                } else {
                    activity.startActivity(ActivityIntent(activity, LoginPathChooseActivity::class.java).putExtra("notSplashLogin", true))
                }
                return
            }
            if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment signUp()")
            // Sends f.luckyDrawId, which stays 0 until a detail reply has set it. SignUpCallback
            // gets the fragment so it can act on the result.
            f.luckyDrawApi.signUp(UserSession.authorization(), f.luckyDrawId, ApiParams.commonParams()).enqueue(
                SignUpCallback(
                    f,
                    "signup"
                )
            )
        }

        /**
         * Switches between the not-open layout and the draw content. The lookups use nullable
         * types, so with no view present both branches find nothing and the call has no effect.
         */
        fun refreshUI(f : LuckyDrawFragment) {
            if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment refreshUI() isLuckyDrawOpen = " + f.luckyDrawOpen)
            if (f.luckyDrawOpen) {
                // The early return happens only when the draw is open and the view exists. If the
                // draw is closed, or if it is open but this lookup yields null, control falls
                // through to the block below.
                f.findViewById<RelativeLayout?>(R.id.layoutWhenNotOpen)?.let {
                    it.visibility = View.GONE
                    f.findViewById<LinearLayout>(R.id.viewGroupLuckyDrawContent).visibility = View.VISIBLE
                    // Restarts the rolling text, which onStop cancels. Because of this, each
                    // refresh of an open draw starts it again.
                    f.findViewById<RollPlayTextView>(R.id.rollPlayTextView).animator?.start()
                    return
                }
            }
            f.findViewById<RelativeLayout?>(R.id.layoutWhenNotOpen)?.let {
                it.visibility = View.VISIBLE
                f.findViewById<LinearLayout>(R.id.viewGroupLuckyDrawContent).visibility = View.GONE
            }
        }

        /**
         * Uses the same login check as signUp. id is the card's server id, taken from cards, and
         * it is sent together with the current luckyDrawId.
         */
        fun requestLuckyDrawCard(f : LuckyDrawFragment, id : Int) {
            if (!UserSession.isLoggedIn()) {
                val activity = f.activity
                if (RemoteConfig.getInt("login_prompt_enable", 0) == 1) {
                    MobclickAgent.onEvent(activity, "LoginPrompt", "Pageview")
                    val alert = SimpleAlert(activity, "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.", "登录", "取消")
                    alert.confirmCallback = {
                        activity.startActivity(ActivityIntent(activity, LoginPathChooseActivity::class.java).putExtra("notSplashLogin", true))
                    }
                    alert.cancelCallback = { }
                    alert.show()
                } else {
                    activity.startActivity(ActivityIntent(activity, LoginPathChooseActivity::class.java).putExtra("notSplashLogin", true))
                }
                return
            }
            if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestLuckyDrawCard()")
            // DoubleCardCallback gets the fragment and the tag "getDoubleCard"; what it does with
            // the reply is up to that class.
            f.luckyDrawApi.requestLuckyDrawCard(UserSession.authorization(), f.luckyDrawId, id,  ApiParams.commonParams()).enqueue(
                DoubleCardCallback(f, "getDoubleCard")
            )
        }

        /**
         * Cancels any running pulse first, so that repeated calls from detail replies never leave
         * two animators updating the join button. The value moves from 1 to 1.1 over 800 ms and
         * then back, so one full pulse takes 1600 ms and repeats until it is cancelled.
         */
        fun startScaleAnimation(f : LuckyDrawFragment) {
            f.cancelAnimator()
            f.animator = ValueAnimator.ofFloat(1f, 1.1f)
            f.animator?.repeatCount = ValueAnimator.INFINITE
            f.animator?.repeatMode = ValueAnimator.REVERSE
            f.animator?.duration = 800
            f.animator?.addUpdateListener(ScaleUpdateListener(f))
            f.animator?.start()
        }
    }

    /**
     * Set from the context in onAttach. That cast throws if the host context is not an Activity.
     * Click handlers and the companion helpers use it for dialogs, intents, analytics and Glide.
     */
    private lateinit var activity : Activity

    /**
     * Server id of the current round. It starts at 0 and is overwritten by every detail reply.
     * Sign-up, card and past-result requests all send it.
     */
    var luckyDrawId : Int = 0
    /**
     * Holds one countdown. Each detail reply cancels the old one before it builds a new one, and
     * onStop cancels it.
     */
    var countDownTimer : CountDownTextTimer? = null
    /**
     * The join-button pulse. startScaleAnimation replaces it, and cancelAnimator only stops it
     * without clearing the reference.
     */
    var animator : ValueAnimator? = null
    /**
     * Starts as false. The open-state reply sets it, and failure or error resets it to false.
     * refreshUI reads it.
     */
    var luckyDrawOpen : Boolean = false

    /**
     * Guards the bottom express ad. This class sets it only once, just before the load call, so
     * later scroll events do not load the ad again.
     */
    var adLoaded : Boolean = false

    /**
     * The adapters wrap these exact list objects. Replies must therefore change the lists in place
     * (clear, then add) and then notify the adapter; they cannot assign new lists.
     */
    val cards : MutableList<LuckyDrawCard> = mutableListOf()
    val cardAdapter = LuckyDrawCardAdapter(cards)
    val joinUsers : MutableList<JoinUser> = mutableListOf()
    val joinUserAdapter = LuckyDrawJoinUserAdapter(joinUsers)

    /**
     * One Retrofit client per fragment instance, with ApiParams.AuthInterceptor added to every
     * call. The companion helpers reach it through f.luckyDrawApi.
     */
    private val luckyDrawApi = Retrofit.Builder().client(OkHttpClient.Builder().addInterceptor(ApiParams.AuthInterceptor).build()).baseUrl("https://draw-service.example/").build().create(
        LuckyDrawApi::class.java)

    /**
     * Created lazily on the first lookup and cleared in onDestroyView, so views from a destroyed
     * hierarchy are never handed back.
     */
    private var viewCache : HashMap<Int, View?>? = null

    // Cached lookup inside the fragment's view; yields null while there is no view
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findViewById(id : Int) : T {
        // A null entry is treated the same as a missing key. An id that was not found is therefore
        // searched again on the next call instead of being cached as absent.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var found = cache[id]
        if (found == null) {
            // With no view, this returns null even when T is a non-null type. That is why call
            // sites that may run without a view pass a nullable type argument and test the result.
            val root = view ?: return null as T
            found = root.findViewById(id)
            cache[id] = found
        }
        return found as T
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This must run before any click handler or helper reads activity, which is the case
        // because onViewCreated comes after onAttach.
        activity = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lucky_draw, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stored views belong to the old hierarchy. Clearing them makes the next lookup after a
        // new onCreateView search the new view.
        viewCache?.clear()
    }

    override fun onStop() {
        super.onStop()
        // Everything cancelled here is started again later: the timer by the next detail reply,
        // the rolling text by refreshUI when the draw is open, and the pulse by a reply with
        // is_signup 0.
        countDownTimer?.cancel()
        findViewById<RollPlayTextView?>(R.id.rollPlayTextView)?.animator?.cancel()
        cancelAnimator()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs as soon as the view exists. onVisibleToUser may send the same request again in
        // onResume.
        requestIsLuckyDrawOpen()

        findViewById<TextView>(R.id.rulesButton).setOnClickListener {
            startActivity(Intent(activity, RulesActivity::class.java))
        }
        findViewById<TextView>(R.id.pastResultButton).setOnClickListener {
            // Reads luckyDrawId at click time, so before any detail reply it sends 0.
            requestPastResult(luckyDrawId)
        }

        findViewById<TextView>(R.id.joinButton).setOnClickListener {

            // The in-memory session token is used first. If it is null or empty, the token stored
            // in MMKV under this key is used instead. The request helpers later apply their own
            // UserSession.isLoggedIn check.
            val token = UserSession.token.takeIf { !it.isNullOrEmpty() } ?: MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
            if (token == null || token.isEmpty()) {
                if (RemoteConfig.getInt("login_prompt_enable", 0) == 1) {
                    MobclickAgent.onEvent(activity, "LoginPrompt", "Pageview")
                    val alert = SimpleAlert(activity, "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.", "登录", "取消")
                    alert.confirmCallback = {
                        activity.startActivity(ActivityIntent(activity, LoginPathChooseActivity::class.java).putExtra("notSplashLogin", true))
                    }
                    alert.cancelCallback = { }
                    alert.show()
                } else {
                    activity.startActivity(ActivityIntent(activity, LoginPathChooseActivity::class.java).putExtra("notSplashLogin", true))
                }
                // Exits only the click lambda, so the analytics event below is not logged for
                // users who are not logged in.
                return@setOnClickListener
            }

            // With reward ads enabled, sign-up is sent only from the ad callback. In both branches
            // SignUpCallback shows the success alert once the server has taken the sign-up.
            if (FeatureFlags.adEnabled) {
                loadVideoAd(this, callback = {
                    signUp(this)
                }, umengCode = "100YuanSign")
            } else {
                signUp(this)
            }

            // Logged on every click that passed the token check, whether the request was sent
            // directly or waits for the ad callback.
            MobclickAgent.onEvent(activity, "100yuan", "JoinButtonClick")
        }

        // Deferred with post until after the current layout pass. The block looks the view up
        // again with a nullable type because the view may have been destroyed before the posted
        // action runs.
        findViewById<RecyclerView>(R.id.recyclerViewCard).post {

            findViewById<RecyclerView?>(R.id.recyclerViewCard)?.let { recyclerView ->
                recyclerView.layoutManager = object : GridLayoutManager(activity, 3) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }
                }

                // Set inside the posted block, so a card tap cannot reach this listener before the
                // grid has been set up.
                cardAdapter.itemClickListener = object : ItemClickListener {
                    override fun onItemClick(position: Int, itemView: View) {
                        if (FeatureFlags.adEnabled) {
                            // cards[position] is read when the ad callback runs, not at click
                            // time, so a refresh in between changes which card is requested.
                            // DoubleCardCallback shows the alert once the server has given the
                            // ticket.
                            loadVideoAd(this@LuckyDrawFragment, callback = {
                                requestLuckyDrawCard(this@LuckyDrawFragment, cards[position].id)
                            }, umengCode = "100YuanTicket")
                        } else {
                            requestLuckyDrawCard(this@LuckyDrawFragment, cards[position].id)
                        }
                    }
                }

                recyclerView.adapter = cardAdapter
            }
        }

        // Checks first because this view may be missing from the layout. The posted block checks
        // again because the view may be gone by the time it runs.
        if (findViewById<RecyclerView?>(R.id.recyclerViewJoinUser) != null) {
            findViewById<RecyclerView>(R.id.recyclerViewJoinUser).post {
                if (findViewById<RecyclerView?>(R.id.recyclerViewJoinUser) != null) {
                    findViewById<RecyclerView>(R.id.recyclerViewJoinUser).let { recyclerView ->
                        recyclerView.layoutManager = object : GridLayoutManager(activity, 6) {
                            override fun canScrollVertically(): Boolean {
                                return false
                            }

                            override fun canScrollHorizontally(): Boolean {
                                return false
                            }
                        }
                        recyclerView.adapter = joinUserAdapter
                    }
                }
            }
        }

        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            // load the bottom ad once, after scrolling past the card rows
            if (scrollY > abs((cards.size / 3)) * 400) {
                if (findViewById<FrameLayout?>(R.id.adContainer) != null) {
                    if (!adLoaded) {
                        adLoaded = true
                        // ExpressAdListener gets the fragment. The container is looked up again
                        // here, and it was checked above.
                        AdManager.loadAd("AD_PLACEMENT_EXPRESS_ALLINONE", ExpressAdListener(this), activity, findViewById<FrameLayout>(R.id.adContainer))
                    }
                }
            }
        }
    }

    /**
     * Refreshes both the open state and the round details, then logs a page view. Both triggers
     * below call it, so a page can log more than one view per display.
     */
    private fun onVisibleToUser() {
        requestIsLuckyDrawOpen()
        requestLuckyDrawDetailInfo()

        MobclickAgent.onEvent(activity, "100yuan", "PageView")
    }

    private fun requestIsLuckyDrawOpen() {
        // When logged out, no request is sent, so luckyDrawOpen keeps its last value and refreshUI
        // does not run from here.
        if (!UserSession.isLoggedIn()) {
            return
        }

        if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() Start")
        luckyDrawApi.isLuckyDrawOpen(UserSession.authorization(), ApiParams.commonParams()).enqueue(object : ApiCallback("isLuckyDrawOpen") {
            override fun onSuccess(data: Any) {
                if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() onResponseSucceed() data = $data")

                (data as? JSONObject)?.let {
                    // A missing "onoff" reads as 0, which counts as closed. Data that is not a
                    // JSONObject is ignored, and the UI is left as it was.
                    luckyDrawOpen = it.optInt("onoff", 0) == 1
                    refreshUI(this@LuckyDrawFragment)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() onFailure() throwable = ${t.message}")
                luckyDrawOpen = false
                refreshUI(this@LuckyDrawFragment)
            }

            override fun onError(error: String, errno: Int) {
                if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() onNoData()")
                luckyDrawOpen = false
                refreshUI(this@LuckyDrawFragment)
            }
        })
    }

    private fun requestLuckyDrawDetailInfo() {
        // Logged-out users get the anonymous endpoint and logged-in users the normal one. Both
        // replies are parsed the same way below.
        if (!UserSession.isLoggedIn()) {
            if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestLuckyDrawDetailInfo() Start")
            luckyDrawApi.luckyDrawDetailAnonymous(UserSession.authorization(), ApiParams.commonParams()).enqueue(object : ApiCallback("LuckyDrawDetailAnonymous") {
                override fun onSuccess(data: Any) {
                    // A reply that arrives after the view is gone is dropped.
                    (data as? JSONObject)?.takeIf { view != null }?.let {
                        // A missing id reads as 0. This value then goes into the title and into
                        // every later sign-up, card and past-result request.
                        luckyDrawId = it.optInt("id")
                        val coin = it.optString("coin")
                        val number = it.optString("number")
                        val lotteryTime = it.optString("lottery_time")
                        val isSignUp = it.optInt("is_signup")

                        findViewById<TextView>(R.id.textViewUnderway).let { title ->
                            title.text = "第" + luckyDrawId + "期现金大奖赛进行中"
                        }

                        findViewById<TextView>(R.id.textViewCoinCount).apply { text = coin }
                        findViewById<TextView>(R.id.textViewContent_1).apply { text = "数量：" + number + "份" }
                        findViewById<TextView>(R.id.textViewContent_2).apply { text = "开奖时间：" + lotteryTime }

                        // The old timer is cancelled before it is replaced so that two countdowns
                        // never write to the same text view.
                        countDownTimer?.cancel()
                        // A fixed locale keeps the numeric pattern independent of the device's
                        // locale settings.
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        val date = format.parse(lotteryTime!!)
                        // The first argument is the remaining time in milliseconds. For example,
                        // if the parsed time is 90,000 ms after now, the timer gets 90000; a time
                        // already in the past gives a negative value.
                        countDownTimer = CountDownTextTimer(date.time - System.currentTimeMillis(), 41L, findViewById<TextView>(R.id.textViewContent_3), "倒计时：")
                        countDownTimer!!.start()

                        // A missing is_signup reads as 0 and shows the joinable style. Any value
                        // other than 0 or 1 leaves the button exactly as the last reply set it.
                        when (isSignUp) {
                            0 -> {
                                findViewById<ImageView>(R.id.joinButtonBackground).setImageResource(R.drawable.lucky_draw_join_button_background)
                                findViewById<TextView>(R.id.joinButton).setTextColor(COLOR_RED)
                                findViewById<TextView>(R.id.joinButton).text = "免费参加"
                                findViewById<TextView>(R.id.joinButton).isClickable = true
                                startScaleAnimation(this@LuckyDrawFragment)
                            }
                            1 -> {
                                findViewById<ImageView>(R.id.joinButtonBackground).setImageResource(R.drawable.lucky_draw_join_button_background_2)
                                findViewById<TextView>(R.id.joinButton).setTextColor(COLOR_WHITE_ALPHA)
                                findViewById<TextView>(R.id.joinButton).text = "报名成功，等待开奖"
                                // Turns off clicks on the text view itself, so the join handler
                                // cannot run again once the user has signed up.
                                findViewById<TextView>(R.id.joinButton).isClickable = false
                                cancelAnimator()
                            }
                        }

                        // The grid is replaced only when the reply contains a "cards" array. If
                        // the key is missing, the previous cards stay in place. Missing numeric
                        // fields inside a card read as 0.
                        it.optJSONArray("cards")?.let { array ->
                            if (cards.isNotEmpty()) {
                                cards.clear()
                            }
                            repeat(array.length()) { index ->
                                val id = array.getJSONObject(index).optInt("id")
                                val cardTime = array.getJSONObject(index).optString("time")
                                val status = array.getJSONObject(index).optInt("status")
                                val is_get = array.getJSONObject(index).optInt("is_get")
                                cards.add(LuckyDrawCard(id, cardTime, status, is_get))
                            }
                            cardAdapter.notifyDataSetChanged()
                        }

                        // Optional block. Without it, the name, avatar and card count keep their
                        // earlier text.
                        it.optJSONObject("my_info")?.let { myInfo ->
                            val name = myInfo.optString("name")
                            val avatar = myInfo.optString("avatar")
                            val cards_number = myInfo.optInt("cards_number")
                            findViewById<TextView>(R.id.textViewMyName).text = name
                            Glide.with(activity).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById<RoundImageView>(R.id.raiseRateUserIcon))
                            findViewById<TextView>(R.id.textViewUserCardCount).text = cards_number.toString() + "张奖券"
                        }

                        // The joined count is always rewritten when draw_info is present. The user
                        // grid is replaced only if a "users" array is also present.
                        it.optJSONObject("draw_info")?.let { drawInfo ->
                            val numberPeopleJoin = drawInfo.optInt("number")
                            findViewById<TextView>(R.id.textManyPeopleJoin).text = "已有" + numberPeopleJoin + "人参加"

                            val array = drawInfo.optJSONArray("users")

                            if (array != null) {
                                if (joinUsers.isNotEmpty()) {
                                    joinUsers.clear()
                                }
                                repeat(array.length()) {
                                    val theObject = array.getJSONObject(it)
                                    val uid = theObject.optInt("uid")
                                    val name = theObject.optString("name")
                                    val avatar = theObject.optString("avatar")
                                    joinUsers.add(JoinUser(uid, name, avatar))
                                }
                                joinUserAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestLuckyDrawDetailInfo() onFailure() throwable = ${t.message}")
                }

                override fun onError(error: String, errno: Int) {
                    if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestLuckyDrawDetailInfo() onNoData()")
                }
            })
        } else {
            if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestLuckyDrawDetailInfo() Start")
            // Same handling as the anonymous branch, except that the reply data is also logged in
            // debug builds.
            luckyDrawApi.luckyDrawDetail(UserSession.authorization(), ApiParams.commonParams()).enqueue(object : ApiCallback("LuckyDrawDetail") {
                override fun onSuccess(data: Any) {
                    if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestLuckyDrawDetailInfo() onResponseSucceed() data = $data")

                    (data as? JSONObject)?.takeIf { view != null }?.let {
                        luckyDrawId = it.optInt("id")
                        val coin = it.optString("coin")
                        val number = it.optString("number")
                        val lotteryTime = it.optString("lottery_time")
                        val isSignUp = it.optInt("is_signup")

                        findViewById<TextView>(R.id.textViewUnderway).let { title ->
                            title.text = "第" + luckyDrawId + "期现金大奖赛进行中"
                        }

                        findViewById<TextView>(R.id.textViewCoinCount).apply { text = coin }
                        findViewById<TextView>(R.id.textViewContent_1).apply { text = "数量：" + number + "份" }
                        findViewById<TextView>(R.id.textViewContent_2).apply { text = "开奖时间：" + lotteryTime }

                        countDownTimer?.cancel()
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        val date = format.parse(lotteryTime!!)
                        countDownTimer = CountDownTextTimer(date.time - System.currentTimeMillis(), 41L, findViewById<TextView>(R.id.textViewContent_3), "倒计时：")
                        countDownTimer!!.start()

                        when (isSignUp) {
                            0 -> {
                                findViewById<ImageView>(R.id.joinButtonBackground).setImageResource(R.drawable.lucky_draw_join_button_background)
                                findViewById<TextView>(R.id.joinButton).setTextColor(COLOR_RED)
                                findViewById<TextView>(R.id.joinButton).text = "免费参加"
                                findViewById<TextView>(R.id.joinButton).isClickable = true
                                startScaleAnimation(this@LuckyDrawFragment)
                            }
                            1 -> {
                                findViewById<ImageView>(R.id.joinButtonBackground).setImageResource(R.drawable.lucky_draw_join_button_background_2)
                                findViewById<TextView>(R.id.joinButton).setTextColor(COLOR_WHITE_ALPHA)
                                findViewById<TextView>(R.id.joinButton).text = "报名成功，等待开奖"
                                findViewById<TextView>(R.id.joinButton).isClickable = false
                                cancelAnimator()
                            }
                        }

                        // Replaced in place on the shared list, so the card click listener's
                        // cards[position] refers to the new entries.
                        it.optJSONArray("cards")?.let { array ->
                            if (cards.isNotEmpty()) {
                                cards.clear()
                            }
                            repeat(array.length()) { index ->
                                val id = array.getJSONObject(index).optInt("id")
                                val cardTime = array.getJSONObject(index).optString("time")
                                val status = array.getJSONObject(index).optInt("status")
                                val is_get = array.getJSONObject(index).optInt("is_get")
                                cards.add(LuckyDrawCard(id, cardTime, status, is_get))
                            }
                            cardAdapter.notifyDataSetChanged()
                        }

                        it.optJSONObject("my_info")?.let { myInfo ->
                            val name = myInfo.optString("name")
                            val avatar = myInfo.optString("avatar")
                            val cards_number = myInfo.optInt("cards_number")
                            findViewById<TextView>(R.id.textViewMyName).text = name
                            Glide.with(activity).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(findViewById<RoundImageView>(R.id.raiseRateUserIcon))
                            findViewById<TextView>(R.id.textViewUserCardCount).text = cards_number.toString() + "张奖券"
                        }

                        // As in the anonymous branch, the user grid is replaced only when "users"
                        // is present.
                        it.optJSONObject("draw_info")?.let { drawInfo ->
                            val numberPeopleJoin = drawInfo.optInt("number")
                            findViewById<TextView>(R.id.textManyPeopleJoin).text = "已有" + numberPeopleJoin + "人参加"

                            val array = drawInfo.optJSONArray("users")

                            if (array != null) {
                                if (joinUsers.isNotEmpty()) {
                                    joinUsers.clear()
                                }
                                repeat(array.length()) {
                                    val theObject = array.getJSONObject(it)
                                    val uid = theObject.optInt("uid")
                                    val name = theObject.optString("name")
                                    val avatar = theObject.optString("avatar")
                                    joinUsers.add(JoinUser(uid, name, avatar))
                                }
                                joinUserAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestLuckyDrawDetailInfo() onFailure() throwable = ${t.message}")
                }

                override fun onError(error: String, errno: Int) {
                    if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestLuckyDrawDetailInfo() onNoData()")
                }
            })
        }
    }

    /**
     * This covers a pager switching to this page while the fragment is already resumed. onResume
     * covers returning from another screen. Both can fire, which sends the requests twice. A page
     * marked visible before it is resumed (not yet attached, or its view gone) loads in onResume.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            onVisibleToUser()
        }
    }

    override fun onResume() {
        super.onResume()
        // A fragment that is not in a pager keeps the default hint of true, so it reloads on every
        // resume.
        if (userVisibleHint) {
            onVisibleToUser()
        }
    }

    /**
     * Does nothing when logged out, and unlike sign-up it shows no login prompt.
     * PastResultCallback receives the fragment and handles the reply.
     */
    private fun requestPastResult(luckyDrawId : Int) {
        if (!UserSession.isLoggedIn()) return
        if (DebugConfig.isDebug) Log.i("WMLog", "LuckyDrawFragment requestPastResult()")
        luckyDrawApi.pastResult(UserSession.authorization(), luckyDrawId, ApiParams.commonParams()).enqueue(
            PastResultCallback(
                this,
                "getPastResult"
            )
        )
    }

    /**
     * Stops the pulse but keeps the reference, so a later startScaleAnimation cancels it again and
     * then replaces it.
     */
    private fun cancelAnimator() {
        animator?.cancel()
    }
}
