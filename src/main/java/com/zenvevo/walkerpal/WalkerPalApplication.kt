package com.zenvevo.walkerpal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.DebugLog
import com.zenvevo.walkerpal.common.LogoutEvent
import com.zenvevo.walkerpal.login.LoginChooseActivity
import com.zenvevo.walkerpal.login.LoginRequest
import com.tencent.mmkv.MMKV
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Tracks live activities and sends the user back to login when the server reports code 1001 or a
 * LogoutEvent is posted.
 */
class WalkerPalApplication: Application() {


    /**
     * Filled and emptied by the lifecycle callbacks below. logout finishes every entry.
     */
    val activities = mutableListOf<Activity>()
    companion object {
        var context: Context? = null
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate and before any activity, so MMKV is initialized
        // before those run.
        MMKV.initialize(this)
       // logout builds its intent from this context.
       context = base
    }

    override fun onCreate() {
        super.onCreate()
        // Needed for the @Subscribe handler below to receive LogoutEvent.
        EventBus.getDefault().register(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks{
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            // Runs on every activity start, so both returning to the foreground and opening a new
            // screen send a status request. It is skipped when there is no token.
            override fun onActivityStarted(activity: Activity) {
                if (CommonUtils.token.isNotEmpty()) {
                    checkLoginStatus()
                }
            }

            private fun checkLoginStatus() {
                CommonUtils.retrofit
                    .create(LoginRequest::class.java).checkLoginStatus("Bearer ${CommonUtils.token}")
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
                            if (response.isSuccessful) {
                                if (result.isNotEmpty()) {
                                    try {
                                        val jsonResult = JSONObject(result)
                                        val code = jsonResult.optInt("code")
                                        // A JSON code of 1001 forces logout. A body that fails to
                                        // parse is only printed.
                                        if (code == 1001) {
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
            Intent(context, LoginChooseActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        for (activity in activities) {
            activity.finish()
        }
        CommonUtils.token = ""
        CommonUtils.user = null
    }
}
