/*
 * Builds the Me tab: a profile header, a list of fixed menu items and an ad slot, kept in step
 * with the login session. onCreateView fills menuItems, onViewCreated binds the header buttons and
 * the list adapter and registers with EventBus, and onDestroyView unregisters again. Visibility is
 * detected from both onResume and setUserVisibleHint. onFragmentVisible then schedules a profile
 * refresh and loads an ad whose placement depends on how long ago the app was first launched.
 * updateUserInfo allows one fetch per two seconds and stores the fetched profile in UserSession
 * before updating the header.
 */
package com.priroto.walkerpal.modules.me

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import walk.app.core.ui.account.LoginEvent
import walk.app.core.ui.account.LogoutEvent
import com.priroto.walkerpal.modules.me.view.MeItem
import com.priroto.walkerpal.modules.me.view.MeItemType
import app.walker.core.common.ActivityIntent
import app.walker.core.common.DebugConfig
import walk.app.core.common.EventTracker
import walk.app.core.common.ItemClickListener
import app.walker.core.common.SelectionEvent
import walk.app.core.common.UserInfo
import app.walker.core.common.UserSession
import lib.app.core.ad.FeatureFlags
import walk.app.core.ad.loader.AdCallback
import app.core.lib.ads.loader.AdManager2
import walk.app.core.ad.loader.AdView
import walk.app.core.ad.loader.AdViewCallback
import lib.app.core.config.RemoteConfig
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import app.walker.core.network.UserApi
import walk.app.core.notification.NotificationHolder
import base.app.core.step.StepCoinStore

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.priroto.walkerpal.MainActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.modules.me.view.MeAdapter
import com.priroto.walkerpal.widget.WalkCoinCollectWidget
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import okhttp3.OkHttpClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Retrofit

class MeFragment : Fragment() {

    companion object {
        const val initialPosition = 0
    }

    /**
     * Set in onAttach from the attaching context, which must be a MainActivity or the cast throws;
     * code running before attachment must not read it.
     */
    internal lateinit var activity: MainActivity
    /**
     * Epoch millis of the last accepted profile refresh; the initial 0 lets the first call
     * through.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Backs the adapter made in onViewCreated, so rows are changed in place and the adapter is
     * notified instead of the list being replaced.
     */
    private val menuItems = mutableListOf<MeItem>()

    /**
     * Built once per fragment instance; every request passes through ApiParams.AuthInterceptor.
     */
    private val apiService: UserApi = run {
        val okHttpClientBuilder = OkHttpClient.Builder().addInterceptor(ApiParams.AuthInterceptor)
        Retrofit.Builder()
            .client(okHttpClientBuilder.build())
            .baseUrl("https://api.stepcoin.example/")
            .build()
            .create(UserApi::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_me, container, false)
        // Items are shown in the order added here. A view made again lists them afresh.
        menuItems.clear()
        menuItems.add(MeItem(MeItemType.INVITE_FRIEND, R.drawable.ic_invite_friend, "邀请好友", false))
        menuItems.add(MeItem(MeItemType.HEALTH, R.drawable.ic_health, "健康", false))
        menuItems.add(MeItem(MeItemType.EARN_STRATEGY, R.drawable.ic_earn_strategy, "赚钱攻略", false))
        // The notification row starts checked or unchecked to match NotificationHolder's current
        // state.
        menuItems.add(MeItem(MeItemType.ONGOING_NOTIFICATION, R.drawable.ic_notice, "通知栏提醒", NotificationHolder.isEnabled()))
        menuItems.add(MeItem(MeItemType.ABOUT, R.drawable.ic_about_us, "关于我们", false))
        menuItems.add(MeItem(MeItemType.QQ_GROUP, R.drawable.ic_qq_group, "用户反馈QQ", false))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call at the end of onViewCreated, so events stop once the view
        // is gone and the handlers can use requireView.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        updateUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        // The avatar is reset here because the logged-out branch of updateUserInfo changes only
        // the text fields.
        requireView().findViewById<ImageView>(R.id.userImageView).setImageResource(R.drawable.ic_default_header)
        updateUserInfo()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onResume() {
        super.onResume()
        if (DebugConfig.isDebug) {
            Log.i("MeLog", "MeFragment onResume() ")
        }
        // onResume and setUserVisibleHint each call onFragmentVisible only when the other
        // condition already holds, so it fires on whichever of the two comes last.
        if (userVisibleHint) {
            onFragmentVisible()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(Build.VERSION_CODES.O)
    fun onSelectionEvent(event: SelectionEvent) {
        if (event.tabId == R.id.menuMe) {
            // The visit counter grows on every selection of this tab, even when the widget flag is
            // off.
            MMKV.defaultMMKV()
                .putInt(
                    "MMKV_KEY_TAB_ME_SHOW_TIME",
                    MMKV.defaultMMKV().getInt("MMKV_KEY_TAB_ME_SHOW_TIME", 0) + 1)
            val hwWidgetEnable = RemoteConfig.getInt("hw_widget_enable", 0)
            if (hwWidgetEnable == 1) {
                val hasAddWidget = MMKV.defaultMMKV()
                    .getBoolean("MMKV_HAS_ADD_WIDGET", false)
                if (!hasAddWidget) {
                    val myShowTime = MMKV.defaultMMKV().getInt("MMKV_KEY_TAB_ME_SHOW_TIME", 0)
                    val widgetPromptMyTimes = RemoteConfig.getInt("widget_prompt_my_times", 1)
                    // Exact match, so the prompt can fire only on the visit whose count equals the
                    // configured value; with widget_prompt_my_times at 3 it fires on the third
                    // selection and on no later one.
                    if (myShowTime == widgetPromptMyTimes) {
                        EventTracker.track(activity, "widget_prompt", "timing_right")
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            EventTracker.track(activity, "widget_prompt", "android_version_wrong")
                        } else {
                            val appWidgetManager = activity.getSystemService(AppWidgetManager::class.java)
                            val myProvider = ComponentName(activity, WalkCoinCollectWidget::class.java)
                            val isSupported = appWidgetManager.isRequestPinAppWidgetSupported
                            // Launchers that cannot pin widgets are only recorded by the event
                            // below, with no prompt shown.
                            if (isSupported) {
                                // 发起添加widget请求
                                EventTracker.track(activity, "widget_prompt", "pageview")
                                EventTracker.track(activity, "widget_prompt", "my")
                                // 设置添加回调
                                val callbackIntent = Intent("com.walkpay.widget.success.CALLBACK")
                                // FLAG_ONE_SHOT lets the callback broadcast be sent once. Newer
                                // Android releases require every PendingIntent to state its
                                // mutability, hence FLAG_IMMUTABLE.
                                val flags = PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                                val callbackPendingIntent = PendingIntent.getBroadcast(context, 1, callbackIntent, flags)
                                // The system shows its own confirmation, and the callback intent
                                // is broadcast only if the user adds the widget.
                                appWidgetManager.requestPinAppWidget(myProvider, null, callbackPendingIntent)
                            } else {
                                EventTracker.track(activity, "widget_prompt", "rom_wrong")
                            }
                            // Written after every prompt attempt on O and above, whether or not
                            // pinning was supported.
                            MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_WIDGET_DIALOG", false)
                        }
                    }
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both header controls share ClickListener and are told apart by the action code: 0 for
        // the copy button, 1 for the personal-center background.
        requireView().findViewById<TextView>(R.id.copyButton).setOnClickListener(ClickListener(0, this))
        requireView().findViewById<ImageView>(R.id.personalCenterEnterBg).setOnClickListener(ClickListener(1, this))
        val adapter = MeAdapter(menuItems)
        adapter.onItemClickListener = object : ItemClickListener {
            override fun onItemClick(position: Int, itemView: View) {
                // Dispatch goes by item type, not position, so reordering the items in
                // onCreateView does not change which handler runs.
                when (menuItems[position].type) {
                    MeItemType.INVITE_FRIEND -> {
                        activity.showInviteShareDialog(null)
                    }
                    MeItemType.HEALTH -> {
                        val intent = ActivityIntent(activity, HealthActivity::class.java)
                        startActivity(intent)
                    }
                    MeItemType.EARN_STRATEGY -> {
                        val intent = ActivityIntent(activity, EarnStrategyActivity::class.java)
                        startActivity(intent)
                    }
                    MeItemType.ONGOING_NOTIFICATION -> {
                        if (NotificationHolder.isEnabled()) {
                            // Written to the multi-process store so other processes reading this
                            // key see the toggle.
                            MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
                                .encode("MMKV_INTER_PROCESS_ENABLE_ONGOING_NOTIFICATION", false)
                            NotificationHolder.disable()
                            menuItems[position].checked = false
                        } else {
                            MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
                                .encode("MMKV_INTER_PROCESS_ENABLE_ONGOING_NOTIFICATION", true)
                            // Shows today's steps at once.
                            NotificationHolder.enable(activity, StepCoinStore.todaySteps())
                            menuItems[position].checked = true
                        }
                        // Only this row is rebound, redrawing its switch from the updated checked
                        // flag.
                        adapter.notifyItemChanged(position)
                    }
                    MeItemType.ABOUT -> {
                        val intent = ActivityIntent(activity, AboutActivity::class.java)
                        startActivity(intent)
                    }
                    MeItemType.QQ_GROUP -> {
                        val clipboardManager =
                            activity.getSystemService(
                                Context.CLIPBOARD_SERVICE
                            ) as ClipboardManager
                        val clipData = ClipData.newPlainText("QQGroup", "123456789")
                        clipboardManager.setPrimaryClip(clipData)
                        Toast.makeText(activity, "复制成功，QQ号：123456789", Toast.LENGTH_LONG)
                            .show()
                    }
                    else -> {
                    }
                }
            }
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Registered last, once the views the event handlers touch exist.
        EventBus.getDefault().register(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (DebugConfig.isDebug) {
            Log.i("MeLog", "MeFragment setUserVisibleHint() ")
        }
        if (isVisibleToUser && isResumed) {
            onFragmentVisible()
        }
    }

    fun onFragmentVisible() {
        if (DebugConfig.isDebug) {
            Log.i("MeLog", "MeFragment fragmentVisible() Start ++++++")
        }
        MobclickAgent.onEvent(activity, "MyAd", "PageView")
        // The refresh waits 500 ms on the activity's handler. It is scheduled before the ad
        // checks, so it runs even when ads are off or the container is missing.
        activity.mHandler.postDelayed({
            updateUserInfo()
        }, 500L)

        if (!FeatureFlags.adEnabled) {
            return
        }

        // With no view, or no slot in the layout, no ad is requested.
        if (view?.findViewById<FrameLayout>(R.id.adContainer) == null) {
            if (DebugConfig.isDebug) {
                Log.i("MeLog", "MeFragment fragmentVisible() adContainer is null,Return!")
            }
            return
        }

        val myAdEnabled = RemoteConfig.getInt("my_ad_enable", 1) == 1
        if (DebugConfig.isDebug) {
            Log.i("MeLog", "MeFragment fragmentVisible() myAdEnable = $myAdEnabled")
        }
        if (myAdEnabled) {
            // A missing first-launch time defaults to now, so such a user counts as NewUser.
            val firstLaunchTimestamp = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
                .getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
            val newUserDaysCount = RemoteConfig.getInt("new_user_days_count", 7)
            val middleUserDaysCount = RemoteConfig.getInt("middle_user_days_count", 14)
            val newUserType = when {
                // Day thresholds become milliseconds: 7 days gives 7*24*60*60*1000 = 604,800,000
                // ms. The days×86400 part is Int arithmetic before the Long factor, so it stays
                // exact up to 24,855 days. With the defaults 7 and 14, a first launch 10 days ago
                // gives MiddleUser and one 20 days ago gives OldUser.
                System.currentTimeMillis() - firstLaunchTimestamp <= newUserDaysCount * 24 * 60 * 60 * 1000L -> "NewUser"
                System.currentTimeMillis() - firstLaunchTimestamp <= middleUserDaysCount * 24 * 60 * 60 * 1000L -> "MiddleUser"
                else -> "OldUser"
            }
            val adPlacement: String = when (newUserType) {
                "NewUser" -> "AD_PLACEMENT_ME_PAGE_NEW"
                "MiddleUser" -> "AD_PLACEMENT_ME_PAGE_MIDDLE"
                "OldUser" -> "AD_PLACEMENT_ME_PAGE_OLD"
                else -> "AD_PLACEMENT_ME_PAGE_OLD"
            }

            AdManager2.loadAd(adPlacement, object : AdCallback {
                override fun onSucceed(ad: AdView) {
                    // Loading is asynchronous, so the view may be gone by now; the ad is then
                    // released instead of shown.
                    if (view?.findViewById<FrameLayout>(R.id.adContainer) == null) {
                        ad.release()
                        return
                    }
                    MobclickAgent.onEvent(activity, "MyAd", "AdLoadSuccess")
                    if (DebugConfig.isDebug) {
                        Log.i("MeLog", "MeFragment fragmentVisible() onSucceed() AdLoadSuccess")
                    }
                    ad.show(requireView().findViewById<FrameLayout>(R.id.adContainer), object : AdViewCallback {
                        override fun onAdFailed(message: String) {
                            if (DebugConfig.isDebug) {
                                Log.i("MeLog", "MeFragment fragmentVisible() onSucceed() onAdFailed() AdFailed")
                            }
                            MobclickAgent.onEvent(activity, "MyAd", "AdFailed")
                        }

                        override fun onAdViewed() {
                            if (DebugConfig.isDebug) {
                                Log.i("MeLog", "MeFragment fragmentVisible() onSucceed() onAdViewed() AdViewed")
                            }
                            MobclickAgent.onEvent(activity, "MyAd", "AdViewed")
                        }

                        override fun onAdClicked() {
                            if (DebugConfig.isDebug) {
                                Log.i("MeLog", "MeFragment fragmentVisible() onSucceed() onAdClicked() AdClicked")
                            }
                            MobclickAgent.onEvent(activity, "MyAd", "AdClicked")
                        }
                    }, activity)
                }

                override fun onFailed(adPlacement: String, message: String) {
                    if (DebugConfig.isDebug) {
                        Log.i("MeLog", "MeFragment fragmentVisible() onFailed AdLoadFailed")
                    }
                    MobclickAgent.onEvent(activity, "MyAd", "AdLoadFailed")
                }
            }, activity)
        }

    }

    fun updateUserInfo() {
        if (UserSession.isLoggedIn()) {
            // A call within 2000 ms of the last accepted one returns at once; for example, one
            // arriving 1500 ms later is dropped. The stamp is taken before the guest check, so
            // guest calls also count.
            if (System.currentTimeMillis() - lastRefreshTime < 2000) return
            lastRefreshTime = System.currentTimeMillis()
            if (UserSession.isGuest()) {
                // A guest with a view gets placeholder texts and no fetch; without a view the code
                // falls through to the fetch below.
                if (view?.findViewById<TextView>(R.id.userNameTextView) != null) {
                    requireView().findViewById<TextView>(R.id.userNameTextView).text = "游客"
                    requireView().findViewById<TextView>(R.id.inviteCodeTextView).text = "登录奖励新人红包"
                    requireView().findViewById<TextView>(R.id.copyButton).text = "立即登录"
                    return
                }
            } else {
                if (view?.findViewById<TextView>(R.id.userNameTextView) != null) {
                    requireView().findViewById<TextView>(R.id.copyButton).text = "复制"
                }
            }

            // The request carries the current session token, and the name, invite code and avatar
            // are filled only from its reply.
            apiService.getUserInfo(UserSession.token).enqueue(object : ApiCallback("getUserInfo") {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(data: Any) {
                    // The reply's string form is parsed with Gson and replaces the session user,
                    // which ClickListener later reads to decide between login and its action.
                    UserSession.userInfo = Gson().fromJson(data.toString(), UserInfo::class.java)
                    if (DebugConfig.isDebug) {
                        Log.d("DebugLog", "userInfo:${UserSession.userInfo}")
                    }
                    if (DebugConfig.isDebug) {
                        Log.i("LoginLog", "MeFragment requestUserInfo() onResponseSucceed() userInfo = ${UserSession.userInfo}")
                    }
                    // A reply after the view is gone (or sent without one) only updates the session.
                    if (view == null) return

                    requireView().findViewById<TextView>(R.id.inviteCodeTextView).text = "邀请码：${UserSession.userInfo?.inviteCode}"

                    requireView().findViewById<TextView>(R.id.userNameTextView).text = UserSession.userInfo?.nickname
                    // DiskCacheStrategy.ALL keeps both the downloaded and the transformed avatar
                    // on disk for later loads.
                    Glide.with(activity).load(UserSession.userInfo?.avatarUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(requireView().findViewById<ImageView>(R.id.userImageView))
                }
            })
        } else if (view != null) {
            // Logged-out users skip the throttle, and the labels are set only while a view exists.
            requireView().findViewById<TextView>(R.id.userNameTextView).text = "未登录"
            requireView().findViewById<TextView>(R.id.inviteCodeTextView).text = "登录奖励新人红包"
            requireView().findViewById<TextView>(R.id.copyButton).text = "立即登录"
        }
    }

}
