/*
 * Shows the user's coin balance and its cash value, lists withdrawal tiers from the server in a
 * three-column grid, and submits a withdrawal for the selected tier. onCreate fills the balance
 * from UserSession, starts both network loads, builds the grid after layout, and may show an
 * interstitial ad chosen by time since first launch. withdrawItems is shared by the list load, the
 * adapter and the click handlers. At most one item has isSelected set, and that tier is the one
 * needCoins and the submit path use. A button click runs local checks (debounce, balance, WeChat
 * binding, tier rules) before submitWithdraw, which disables the button while the request runs and
 * reloads tiers and balance on success.
 */
package com.priroto.walkerpal.modules.withdraw

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.pw.us.Setting
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.login.PhoneNumOperationActivity
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_withdraw.*
import lib.app.core.ad.FeatureFlags
import app.walker.core.ad.interstitial.AdManager
import app.walker.core.common.ActivityIntent
import app.walker.core.common.DebugConfig
import walk.app.core.common.ItemClickListener
import app.walker.core.common.UserSession
import lib.app.core.config.RemoteConfig
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import base.app.core.net.ApiService
import base.app.core.net.CoinApi
import lib.app.core.ui.withdraw.InterstitialListener
import lib.app.core.ui.withdraw.WallCallback
import app.main.core.ui.withdraw.WithdrawItem
import app.walker.core.wechat.WechatLoginHelper
import app.walk.pal.util.ApiExtensions.showAppWall
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.math.BigDecimal
import java.math.RoundingMode

class WithdrawActivity : BaseActivity() {

    /**
     * Coin cost of the selected tier, set when the list loads and when a tier is tapped; it stays
     * 0 until then, so the balance check in onWithdrawButtonClicked does not block before any tier
     * is known.
     */
    private var needCoins: Int = 0
    /**
     * Time in ms of the last accepted withdraw click, used for the one-second debounce.
     */
    private var lastClickTime: Long = 0

    /**
     * Tier amounts with extra local rules in onWithdrawButtonClicked; they are matched with
     * compareTo, so scale is ignored (0.30 matches 0.3).
     */
    private val pointThreeAmount = BigDecimal("0.3")
    private val oneYuanAmount = BigDecimal("1")

    /**
     * Switches the submit button between a clickable blue state and a grey, non-clickable state
     * with the in-progress label; submitWithdraw disables it, and onFailure and the end of
     * onResponse enable it again.
     */
    private fun setWithdrawButtonState(enabled: Boolean) {
        if (enabled) {
            // The wrapped drawable takes the tint list through DrawableCompat and is set back as
            // the background so the tint shows.
            withdrawButton.background = DrawableCompat.wrap(withdrawButton.background).apply {
                DrawableCompat.setTintList(this, ColorStateList.valueOf(0xFF3390FB.toInt()))
            }
            withdrawButton.isClickable = true
            withdrawButton.isEnabled = true
            withdrawButton.text = "立即提现"
        } else {
            withdrawButton.background = DrawableCompat.wrap(withdrawButton.background).apply {
                DrawableCompat.setTintList(this, ColorStateList.valueOf(0xFFD1D1D1.toInt()))
            }
            withdrawButton.isClickable = false
            withdrawButton.isEnabled = false
            withdrawButton.text = "提现中"
        }
    }

    // 提现档位列表
    private val withdrawItems = mutableListOf<WithdrawItem>()
    /**
     * Created inside the grid's post block in onCreate, so it is null until the grid is laid out;
     * a list load that finishes earlier skips notifyDataSetChanged, and the adapter is then built
     * with withdrawItems as it stands.
     */
    private var adapter: WithdrawAdapter? = null

    // 加载金币信息
    private fun loadCoinsInfo() {
        // A new Retrofit client with the auth interceptor is built on each call; results reach the
        // UI only through ApiCallback.onSuccess.
        val coinService = Retrofit.Builder()
            .client(OkHttpClient.Builder().addInterceptor(ApiParams.AuthInterceptor).build())
            .baseUrl("https://api.service.example/")
            .build()
            .create(CoinApi::class.java)

        // The bearer token comes from UserSession, falling back to the login token stored in MMKV
        // when the session token is null or empty.
        coinService.getCoinsInfo(
            "Bearer ${if (UserSession.token.isNullOrEmpty()) MMKV.defaultMMKV().decodeString(
                "MMKV_KEY_USER_LOGIN_TOKEN",null) else  UserSession.token}"
        ).enqueue(object : ApiCallback("getCoinsInfo") {
            override fun onSuccess(data: Any) {
                val json = data as? JSONObject
                // If data is not a JSONObject, coins becomes 0 and rate Int.MAX_VALUE; a key
                // missing inside the object reads as 0 through optInt.
                UserSession.coins = json?.optInt("coins") ?: 0
                UserSession.rate = json?.optInt("rate") ?: Int.MAX_VALUE

                coinCount.text = UserSession.coins.toString()

                // Cash value is coins divided by rate to two decimals, e.g. 12345 coins at rate
                // 10000 gives 1.2345, shown as "1.23"; zero coins or a zero rate shows "0" and
                // skips the division.
                currentMoneyTextView.text =
                    "${if (UserSession.coins != 0 && UserSession.rate != 0) "%.2f".format(UserSession.coins.toFloat() / UserSession.rate) else "0"}元"
            }
        })
    }

    // 加载提现列表
    private fun loadWithdrawList() {
        val apiService = Retrofit.Builder()
            .client(OkHttpClient.Builder().addInterceptor(ApiParams.AuthInterceptor).build())
            .baseUrl("https://api.service.example/")
            .build()
            .create(ApiService::class.java)

        apiService.getWithdrawList(
            "Bearer ${if (UserSession.token.isNullOrEmpty()) MMKV.defaultMMKV().decodeString(
                "MMKV_KEY_USER_LOGIN_TOKEN",null) else  UserSession.token}"
        ).enqueue(object : ApiCallback("getWithdrawList") {
            override fun onSuccess(data: Any) {
                // A response that is not a JSONArray leaves the current list and selection
                // untouched.
                val jsonArray = data as? JSONArray ?: return

                withdrawItems.clear()
                // Index of the first tier the server marks cashable, or -1 while none has been
                // seen.
                var firstCashableIndex = -1

                if (jsonArray.length() > 0) {

                    for (i in 0 until jsonArray.length()) {
                        // "name" carries the tier amount as a decimal string that BigDecimal
                        // parses; for is_once and is_can_cash only the value 1 counts as true.
                        val name = jsonArray.getJSONObject(i).optString("name")
                        val isOnce = jsonArray.getJSONObject(i).optInt("is_once")
                        val isCanCash = jsonArray.getJSONObject(i).optInt("is_can_cash")

                        if (isCanCash == 1 && firstCashableIndex == -1) {
                            firstCashableIndex = i
                        }

                        withdrawItems.add(
                            WithdrawItem(
                                money = BigDecimal(name),
                                isNewerOnly = isOnce == 1,
                                canCash = isCanCash == 1,
                                isSelected = false
                            )
                        )

                        // maxOf(firstCashableIndex, 0) is 0 until a cashable tier appears, so
                        // index 0 sets needCoins first and the first cashable tier overwrites it;
                        // e.g. with cash flags [0,0,1], needCoins is set at i=0 and again at i=2,
                        // and never at i=1.
                        if (i == maxOf(firstCashableIndex, 0)) {
                            // The tier preselected below (the first cashable one, else the first)
                            // sets the coin cost shown. A fractional product rounds up and one past
                            // the Int range stays at Int.MAX_VALUE, e.g. 0.3 × 10000 = 3000 and
                            // 0.3 × 10001 = 3001.
                            needCoins = BigDecimal(name).multiply(BigDecimal(UserSession.rate)).setScale(0, RoundingMode.CEILING).min(BigDecimal(Int.MAX_VALUE)).toInt()
                            needCoinsTextView.text = needCoins.toString()
                        }
                    }
                }

                // Selection is applied after the loop, so a non-empty list always ends with
                // exactly one selected tier, the same one whose cost was shown.
                if (firstCashableIndex != -1) {
                    withdrawItems[firstCashableIndex].isSelected = true
                } else if (withdrawItems.isNotEmpty()) {
                    withdrawItems[0].isSelected = true
                }
                // Only refreshes a grid that already exists; an empty list selects nothing and
                // leaves needCoins at its previous value.
                adapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * The optional listener becomes the alert's confirm callback; a null cancel text is passed to
     * SimpleAlert as is.
     */
    private fun showAlert(
        titleText: String,
        confirmButtonText: String,
        cancelButtonText: String? = null,
        confirmListener: (() -> Unit)? = null
    ) {
        SimpleAlert(
            this,
            titleText,
            confirmButtonText,
            cancelButtonText
        ).also { alert -> alert.confirmCallback = confirmListener }.show()
    }
    /**
     * Order here: layout, toolbar, wall entry, cached balance, both network loads, grid, button
     * state, then the optional interstitial.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // NavClickListener action codes: 0 closes the screen, 1 opens withdraw records, 2 opens
        // the app wall.
        toolbar.setNavigationOnClickListener(NavClickListener(0,this))


        toolbarTitle.text = "提现"
        menu.text = "提现记录"

        // The wall entry is made visible only when ads are enabled, withdraw_wall_ad_enable is 1
        // and the MMKV hide flag is not 1; otherwise it keeps its layout visibility.
        if (FeatureFlags.adEnabled && RemoteConfig.getInt("withdraw_wall_ad_enable",0) == 1 && MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_HIDE",0) != 1 )
            wallLayout.visibility = View.VISIBLE

        menu.setOnClickListener(NavClickListener(1,this))
        wallLayout.setOnClickListener(NavClickListener(2,this))

        // Cached values show at once; loadCoinsInfo overwrites both when it returns.
        coinCount.text = UserSession.coins.toString()

        currentMoneyTextView.text =
            "${if (UserSession.coins != 0 && UserSession.rate != 0) "%.2f".format(UserSession.coins.toFloat() / UserSession.rate) else "0"}元"

        // Both requests are asynchronous, so the grid below may be built before or after the tier
        // list arrives.
        loadWithdrawList()
        loadCoinsInfo()

        // 设置提现项网格布局
        withdrawMoneyGrid.post {
            // Three columns with scrolling turned off in both directions.
            withdrawMoneyGrid.layoutManager = object : GridLayoutManager(this, 3) {
                override fun canScrollVertically() = false

                override fun canScrollHorizontally() = false
            }

            adapter =
                WithdrawAdapter(withdrawItems, withdrawMoneyGrid.width)
                    .also { adapter ->
                        // 如果点击 提现金额 item 项
                        adapter.onItemClickListener = object : ItemClickListener {
                            override fun onItemClick(position: Int, itemView: View) {
                                // Clears every selection before marking the tapped tier, keeping a
                                // single selected item.
                                withdrawItems.forEach { it.isSelected = false }
                                withdrawItems[position].isSelected = true
                                // Goes through the activity field because the lambda parameter
                                // named adapter shadows it here.
                                this@WithdrawActivity.adapter?.notifyDataSetChanged()

                                // Tapping a tier recomputes the coin cost with the same
                                // rounding rule as the list load.
                                needCoins = withdrawItems[position].money.multiply(BigDecimal(UserSession.rate)).setScale(0, RoundingMode.CEILING).min(BigDecimal(Int.MAX_VALUE)).toInt()

                                needCoinsTextView.text = needCoins.toString()
                            }
                        }
                    }

            withdrawMoneyGrid.adapter = adapter
        }

        // The button starts enabled.
        setWithdrawButtonState(true)

        if (RemoteConfig.getInt("withdraw_interstitial_ad_enable",0) != 0) {
            // First launch time is read from the multi-process MMKV store; when it was never
            // stored it defaults to now, so the user counts as new.
            val firstLaunchAppTime =
                MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
                    .getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
            // Elapsed time since first launch picks the placement: within new_user_days_count days
            // (default 7) is NewUser, within middle_user_days_count (default 14) is MiddleUser,
            // else OldUser; e.g. 10 days elapsed gives the MIDDLE placement. The 1000L factor
            // makes the day-to-ms product a Long.
            val placementId = when (
                when {
                    System.currentTimeMillis() - firstLaunchAppTime <=
                        RemoteConfig.getInt("new_user_days_count",7) * 24 * 60 * 60 * 1000L -> "NewUser"
                    System.currentTimeMillis() - firstLaunchAppTime <=
                        RemoteConfig.getInt("middle_user_days_count",14) * 24 * 60 * 60 * 1000L -> "MiddleUser"
                    else -> "OldUser"
                }
            ) {
                "NewUser" -> "AD_PLACEMENT_HOME_BACK_NEW"
                "MiddleUser" -> "AD_PLACEMENT_HOME_BACK_MIDDLE"
                else -> "AD_PLACEMENT_HOME_BACK_OLD"
            }
            // The interstitial shows only when ads are enabled and AdManager has a valid ad for
            // that placement; otherwise nothing happens.
            if (FeatureFlags.adEnabled) {
                if (AdManager.hasValidAd(placementId)) {
                    AdManager.showAd(
                        placementId, InterstitialListener(this), this
                    )
                }
            }
        }
    }

    /**
     * Checks run in order and the first failing one shows an alert and returns without submitting.
     */
    fun onWithdrawButtonClicked(view: View) {
        // Clicks within 1000 ms of the last accepted one are ignored; only accepted clicks update
        // the timestamp.
        if((System.currentTimeMillis() - lastClickTime) < 1000) return;
        lastClickTime = System.currentTimeMillis();

        // Compares against the locally cached balance in UserSession.
        if (needCoins > UserSession.coins) {
            showAlert("金币不足", "好的")
            return
        }

        val wechatId = UserSession.userInfo?.wechatId
        // A null wechatId skips this check; only a present but blank id prompts binding through
        // WechatLoginHelper.
        if(wechatId != null && wechatId.isBlank()) {
            showAlert("为了您的资金安全，提现需要绑定微信","立即绑定","取消") {
                WechatLoginHelper.login(this)
            }
            return
        }

        val selectedWithdrawItem = withdrawItems.find { it.isSelected }
        // With no selected tier the click does nothing.
        selectedWithdrawItem?.also { withdrawData ->
            if (withdrawData.canCash) {
                // The 0.3 tier is blocked until withdraw_0.3_delay_mins (default 8) minutes have
                // passed since first launch. Remaining time is the limit minus whole elapsed
                // minutes, shown as at least 1; e.g. 5.5 minutes elapsed gives 8 − 5 = 3, and
                // exactly 8 minutes gives 0, shown as 1.
                if (withdrawData.money.compareTo(pointThreeAmount) == 0) {
                    val firstLaunchAppTime =
                        MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
                            .getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
                    if ((System.currentTimeMillis() - firstLaunchAppTime) <= RemoteConfig.getInt("withdraw_0.3_delay_mins",8) * 60000) {
                        val surplusMins = RemoteConfig.getInt("withdraw_0.3_delay_mins",8) - ((System.currentTimeMillis() - firstLaunchAppTime) / 60000)

                        showAlert(
                            "再玩" + (if (surplusMins <= 0L) 1L else surplusMins) + "分钟就能提现喽~", "好的"
                        )
                        return
                    }
                } else if (withdrawData.money.compareTo(oneYuanAmount) == 0) {
                    // The 1-yuan tier needs the stored check-in day count to reach
                    // one_yuan_checkin_days (default 3).
                    val checkinDays = MMKV.defaultMMKV().getInt("MMKV_CHECKIN_DAYS", 0)
                    if (checkinDays < RemoteConfig.getInt("one_yuan_checkin_days",3)) {
                        showAlert("连续签到" + RemoteConfig.getInt("one_yuan_checkin_days",3) + "天可提现", "好的")
                        return
                    }
                }
                // Cashable tiers that pass the checks above, and all other amounts, go straight to
                // submission.
                submitWithdraw(withdrawData)
            } else {
                showAlert("无法使用此提现档位", "好的")
            }
        }
    }

    // 提交提现申请
    private fun submitWithdraw(withdrawData: WithdrawItem) {
        // Disabled first, so the button takes no taps while this request is pending.
        setWithdrawButtonState(false)
        // Uses the shared ApiParams.retrofit() and sends the amount as the BigDecimal's string,
        // e.g. "0.3", with the common params.
        ApiParams.retrofit().create(ApiService::class.java)
            .withdraw(
                "Bearer ${if (UserSession.token.isNullOrEmpty()) MMKV.defaultMMKV().decodeString(
                    "MMKV_KEY_USER_LOGIN_TOKEN",null) else  UserSession.token}",
                withdrawData.money.toString(),
                ApiParams.commonParams()
            )
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // Transport failures show a toast and enable the button again.
                    if (DebugConfig.isDebug) Log.d("DebugLog","error code: " + t.message)
                    Toast.makeText(this@WithdrawActivity, "网络请求失败，请稍后再试", Toast.LENGTH_LONG)
                        .show()
                    setWithdrawButtonState(true)
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // The body can be read only once, so its text is kept and reused for both the
                    // log and the JSON parse.
                    val responseBody: String = response.body()?.string() ?: ""

                    if (DebugConfig.isDebug) Log.d("DebugLog","withdraw " + "response.code() : ${response.code()} \n " + "response.message() : ${response.message()} \n " + "response.body()?.string() : $responseBody")

                    // Non-2xx responses and empty bodies show no alert and only enable the button
                    // again.
                    if (response.isSuccessful && responseBody.isNotEmpty()) {
                        try
                        {
                            val json = JSONObject(responseBody)
                            // A missing code reads as -1; codes not listed below match no branch
                            // and show nothing.
                            val code = json.optInt("code",-1)
                            when (code) {
                                // 8008 reports that the request was submitted, and, like 0, it
                                // reloads tiers and balance.
                                8008 -> {
                                    showAlert("提现申请已提交", "好的")
                                    loadWithdrawList()
                                    loadCoinsInfo()
                                }
                                8001 -> showAlert("账户不存在或已被封禁", "好的")
                                8006 -> showAlert("金币不足", "好的")
                                8005 -> showAlert("一天只能提现一次，今日已经提现过", "好的")
                                8002 -> {
                                    // BindAccountAction 0 opens phone binding and 1 starts WeChat
                                    // login when the user confirms.
                                    showAlert("为了您的资金安全，提现需要绑定手机号", "立即绑定", "取消", BindAccountAction(0,this@WithdrawActivity))
                                }
                                8003 -> {
                                    showAlert("为了您的资金安全，提现需要绑定微信", "立即绑定", "取消", BindAccountAction(1,this@WithdrawActivity))
                                }
                                8004 -> showAlert("无法使用此提现档位", "好的")
                                0 -> {
                                    showAlert("提现成功，请注意查收微信到账情况", "好的")
                                    // The evaluate flag is set once: the first success marks the
                                    // dialog as needed and logs the RateAlert event, and later
                                    // successes skip this.
                                    if(MMKV.defaultMMKV().getBoolean("MMKV_KEY_CHECKIN_SHOW_EVALUATE",false) == false ) {
                                        MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_EVALUATE_DIALOG",true)
                                        MMKV.defaultMMKV().putBoolean("MMKV_KEY_CHECKIN_SHOW_EVALUATE",true)
                                        MobclickAgent.onEvent(this@WithdrawActivity,"RateAlert","Withdraw")
                                    }
                                    loadWithdrawList()
                                    loadCoinsInfo()
                                }
                                -1, 1, 8007 -> {
                                    showAlert("提现失败，错误码：" + code, "好的")
                                }
                            }
                        }
                        catch (ex: Exception) {
                            // A body that is not valid JSON is printed here, and the button is
                            // still enabled below.
                            ex.printStackTrace()
                        }
                    }
                    // Runs for every response, successful or not.
                    setWithdrawButtonState(true)
                }
            })
    }

    /**
     * Function object used as an alert confirm callback; action 0 opens PhoneNumOperationActivity
     * with EXTRA_BIND_PHONE_NUM set to true, and any other value starts WeChat login.
     */
    class BindAccountAction(private val action: Int,private val activity: WithdrawActivity) : () -> Unit {
        override fun invoke() {
            if(action == 0)
            {
                activity.startActivity(
                    ActivityIntent(
                        activity,
                        PhoneNumOperationActivity::class.java
                    ).putExtra("EXTRA_BIND_PHONE_NUM",true)
                )
            }
            else
            {
                WechatLoginHelper.login(activity)
            }
        }
    }

    /**
     * Click handler shared by the toolbar navigation, the records menu and the wall entry; an
     * action outside 0–2 does nothing.
     */
    class NavClickListener(private val action: Int,private val activity: WithdrawActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            when(action) {
                0-> activity.finish()
                1-> activity.startActivity(ActivityIntent(activity, WithdrawRecordActivity::class.java))
                2-> {
                    // Builds the app wall with a WallCallback tagged "WithdrawPage" and opens it
                    // through showAppWall.
                    val wall = Setting(activity,106,"YOUR_APP_WALL_ID",WallCallback(activity, "WithdrawPage"))
                    wall.setAppWallOpenCoin(3000)
                    showAppWall(wall)
                }
            }
        }
    }
}
