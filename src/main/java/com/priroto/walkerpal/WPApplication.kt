/*
 * Holds app-wide state: created activities, a started count, the resumed activity and shared
 * statics in the companion. Each activity start with a logged-in session sends a login-status
 * request. A reply flagged REQUEST_SHOULD_LOGOUT, or a posted LogoutEvent, runs logout, which
 * opens the login-choice screen, finishes the tracked activities and clears the session.
 * attachBaseContext must run first, since onCreate and the activities rely on MMKV and context.
 */
package com.priroto.walkerpal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.walker.core.common.DebugConfig
import app.walker.core.common.UserSession
import app.walker.core.wechat.WechatLoginHelper
import base.app.core.step.StepCoinStore
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.DebugLog
import com.zenvevo.walkerpal.login.LoginRequest
import com.tencent.mmkv.MMKV
import lib.app.core.config.RemoteConfig
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import walk.app.core.notification.NotificationHolder
import walk.app.core.ui.account.LogoutEvent

/**
 * Tracks live activities and sends the user back to login when the server reports code 1001 or a
 * LogoutEvent is posted.
 */
class WPApplication: Application() {


    /**
     * Filled and emptied by the lifecycle callbacks below. logout finishes every entry.
     */
    val activities = mutableListOf<Activity>()

    /** Activities started and not yet stopped; 0 means the app is in the background. */
    private var startedCount = 0

    companion object {
        /**
         * Set in attachBaseContext; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context

        /** The resumed activity, for code that has no activity of its own at hand. */
        @JvmField
        var currentActivity: Activity? = null

        /** The coins of the idiom red packet (task 73), from the latest task list. */
        var idiomRedPacketCoins = 0

        /** Set when the app goes to the background, so that MainActivity's next resume is a hot start. */
        var inMainActivity = false
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate and before any activity, so MMKV is initialized
        // before those run.
        MMKV.initialize(this)
       // logout builds its intent from this context; views and helpers read it from the start.
       context = this
    }

    override fun onCreate() {
        super.onCreate()
        // Needed for the @Subscribe handler below to receive LogoutEvent.
        EventBus.getDefault().register(this)
        // Reads MMKV, which attachBaseContext has already initialized; the flag is false unless
        // stored otherwise.
        DebugConfig.isDebug = MMKV.defaultMMKV().getBoolean("MMKV_KEY_SHOW_DEBUG", false)
        WechatLoginHelper.register(this)
        RemoteConfig.fetch()
        NotificationHolder.init(this)
        StepCoinStore.start(this)
        // Registered in onCreate, before any activity is created, so activities and startedCount
        // see every activity from the first.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks{
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                // Only the activity that is still current clears it, so a late pause of an older
                // screen cannot wipe a newer resumed one.
                if (currentActivity === activity) currentActivity = null
            }

            override fun onActivityResumed(activity: Activity) {
                // Set on every resume, so it points to the latest resumed activity until that
                // activity pauses.
                currentActivity = activity
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            // Runs on every activity start, so both returning to the foreground and opening a new
            // screen send a status request. It is skipped when there is no token.
            override fun onActivityStarted(activity: Activity) {
                // startedCount rises on each start and falls on each stop. For example, A starts
                // (1), B starts (2), A stops (1) and B stops (0), and only that last stop sets
                // inMainActivity.
                startedCount++
                if (UserSession.isLoggedIn()) {
                    checkLoginStatus()
                }
            }

            private fun checkLoginStatus() {
                // A fresh LoginRequest service is created on every start, carrying the session's
                // authorization.
                CommonUtils.retrofit
                    .create(LoginRequest::class.java).checkLoginStatus(UserSession.authorization())
                    .enqueue(object : Callback<ResponseBody>{
                        override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                        ) {
                            // The body can be read only once, so the string is kept for both the
                            // log and the parse. For a null body, result is empty and nothing is
                            // parsed.
                            val result: String = response.body()?.string() ?: ""
                            DebugLog.d("checkLoginStatus " +
                                    "response.code() : ${response.code()} \n " +
                                    "response.message() : ${response.message()} \n " +
                                    "response.body()?.string() : $result")
                            // A non-2xx reply is ignored whatever its body says.
                            if (response.isSuccessful) {
                                if (result.isNotEmpty()) {
                                    try {
                                        val jsonResult = JSONObject(result)
                                        // A body without code reads as 0.
                                        val code = jsonResult.optInt("code")
                                        // A JSON code of 1001 forces logout, once: a later 1001
                                        // reply finds the session already cleared. A body that
                                        // fails to parse is only printed.
                                        if (code == CommonUtils.REQUEST_SHOULD_LOGOUT && UserSession.isLoggedIn()) {
                                            logout()
                                        }

                                    }catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            }
                        }

                        // A network failure leaves the session untouched.
                        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                            DebugLog.d("error code: ${throwable.message}")
                        }

                    })
            }

            override fun onActivityStopped(activity: Activity) {
                // Nothing in this class sets inMainActivity back to false.
                if (--startedCount == 0) inMainActivity = true
            }

        })
    }

    /**
     * MAIN mode runs logout on the main thread whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        logout()
    }

    /**
     * The login screen is started first, then every tracked activity is finished. NEW_TASK is
     * required because this starts from a non-activity context. The token and user are cleared
     * last.
     */
    private fun logout() {
        startActivity(
            Intent(context, LoginPathChooseActivity::class.java)
                .putExtra(LoginPathChooseActivity.EXTRA_SHOW_LOGOUT_TOAST, true)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        // finish does not destroy at once; onActivityDestroyed removes each entry later, so the
        // list is not changed while this loop walks it.
        for (activity in activities) {
            activity.finish()
        }
        // Both UserSession and the CommonUtils token and user are cleared, so neither store keeps
        // the old login.
        UserSession.logout()
        CommonUtils.token = ""
        CommonUtils.user = null
    }
}
