/*
 * Screen where the user enters a phone number and SMS code, either to bind the phone to a
 * logged-in session or to log in by phone. Requesting a code validates the number, calls
 * getVerifyCode, stores the returned codeSign and starts a 60-second countdown that keeps the
 * request button disabled. Confirming validates both fields and sends the number, the code and
 * that codeSign to bindPhone or phoneLogin, so a code request has to succeed before confirm can
 * send a non-empty codeSign. A broadcast receiver is registered in onResume and removed in onPause
 * only to log a home-key analytics event.
 */
package com.priroto.walkerpal.modules.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import base.app.core.ui.login.PhoneLoginCallback
import base.app.core.ui.login.VerifyLoginCallback
import app.walker.core.common.DebugConfig
import app.walker.core.common.UserSession
import app.walker.core.network.ApiParams
import base.app.core.network.LoginApi

import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.phone_num_op_layout.*

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.util.regex.Pattern

class PhoneNumOperationActivity : BaseActivity() {

    /**
     * Held as a field so the same instance registered in onResume is the one unregistered in
     * onPause.
     */
    private val homeKeyReceiver = HomeKeyReceiver()

    override fun onBackPressed() {
        super.onBackPressed()
        MobclickAgent.onEvent(this,"PhoneNumOperationActivity","BackPressed")
    }

    fun onConfirmButtonClicked(view: View){
        MobclickAgent.onEvent(this,"PhoneNumOperationActivity","LoginButtonClicked")

        val phoneNum = phoneNumEditText.text.toString()

        // The pattern takes exactly 11 digits: a 1, then 3 to 9, then nine more; for example
        // 13812345678 passes, while 12812345678 and the 10-digit 1381234567 fail.
        if (TextUtils.isEmpty(phoneNum) || !Pattern.matches("^[1][3-9][0-9]{9}$",phoneNum)){
            Toast.makeText(this,"请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }

        val verifyCode = verifyCodeEditText.text.toString()

        // Only a minimum length of four is checked, so longer or non-numeric input still goes to
        // the server.
        if (TextUtils.isEmpty(verifyCode) || verifyCode.length < 4){
            Toast.makeText(this,"请输入正确的验证码", Toast.LENGTH_LONG).show()
            return
        }

        //有session走绑定逻辑，无session走登录逻辑
        if (UserSession.isLoggedIn()){
            //已登录
            //走绑定逻辑
            val hasNoSessionLoggedBefore = UserSession.hasNoSessionLoggedBefore()
            // The last numeric argument is 1 when UserSession reports no earlier session login and
            // 0 otherwise; codeSign is whatever the latest parsed verify-code response held, or
            // empty if none has been parsed.
            apiService.bindPhone(UserSession.token,phoneNum,verifyCode,codeSign,if (hasNoSessionLoggedBefore) 1 else 0,ApiParams.commonParams())
                .enqueue(VerifyLoginCallback(this))
            return
        }
        //未登录
        //走登录逻辑
        apiService.phoneLogin(phoneNum,verifyCode,codeSign, ApiParams.commonParams()).enqueue(PhoneLoginCallback(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.phone_num_op_layout)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The navigation icon calls finish directly instead of going through onBackPressed, so it
        // logs its own separate event.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
                MobclickAgent.onEvent(this@PhoneNumOperationActivity,"PhoneNumOperationActivity","LeftUpBackPressed")
            }
        })

        titleTextView.text = "绑定手机号"

        confirmButton.text = "确定"

        MobclickAgent.onEvent(this, "PhoneNumOperationActivity", "PageViewed")
    }

    fun onGetVerifyCodeButtonClicked(view: View){
        MobclickAgent.onEvent(this,"PhoneNumOperationActivity","GetVerifyCodeButtonClicked")

        val phoneNum = phoneNumEditText.text.toString()

        if (TextUtils.isEmpty(phoneNum) || !Pattern.matches("^[1][3-9][0-9]{9}$",phoneNum)){
            Toast.makeText(this,"请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }

        // Disabled before the request so repeated taps cannot send several requests; each path
        // below either re-enables it or leaves that to the countdown.
        getVerifyCodeButton.isClickable = false

        apiService.getVerifyCode(phoneNum,ApiParams.commonParams()).enqueue(object : Callback<ResponseBody>{

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                if (DebugConfig.isDebug){
                    Log.d("DebugLog", "error code: ${t.message}")
                }

                getVerifyCodeButton.isClickable = true
                Toast.makeText(this@PhoneNumOperationActivity,"网络请求失败",
                    Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                // The body is read once into a string because an OkHttp response body can be
                // consumed only once, and both the debug log and the parser need it; a null body
                // becomes empty and counts as failure.
                val responseStr = response.body()?.string() ?: ""

                if (DebugConfig.isDebug){
                    val log = "getVerifyCode response.code() : ${response.code()}" +
                            " \n response.message() : ${response.message()}" +
                            " \n response.body()?.string() : $responseStr"
                    Log.d("DebugLog", log)
                }

                if (response.isSuccessful && responseStr.isNotEmpty()){
                    try {
                        val jObject = JSONObject(responseStr)
                        val loginCode = jObject.optInt("code",-1)
                        // codeSign is overwritten from data.codeSign even when code is not 0, and
                        // becomes empty if data or the key is missing; a JSON parse error throws
                        // before this line and leaves the previous value.
                        codeSign = jObject.optJSONObject("data")?.optString("codeSign") ?: ""

                        // Success needs both code 0 and a non-empty codeSign; any other
                        // combination, a parse error or a non-2xx status falls through to the
                        // failure toast and re-enables the button.
                        if (loginCode == 0 && codeSign.isNotEmpty()){

                            // Stays non-clickable while the countdown runs; countDownTimer's
                            // onFinish re-enables it.
                            getVerifyCodeButton.isClickable = false
                            getVerifyCodeButton.setBackgroundResource(R.drawable.get_verify_code_button_ani_bg)
                            countDownTimer.start()
                            verifyCodeEditText.requestFocus()
                            Toast.makeText(this@PhoneNumOperationActivity,"验证码短信已发送，请检查短信收件箱",
                                Toast.LENGTH_LONG).show()
                            return
                        }

                    }catch (e: Exception){
                        e.printStackTrace()
                    }

                }

                getVerifyCodeButton.isClickable = true
                Toast.makeText(this@PhoneNumOperationActivity,"网络请求失败",
                    Toast.LENGTH_LONG).show()
            }
        })
    }



    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so the timer no longer updates the button after the activity is
        // destroyed.
        countDownTimer.cancel()
    }



    /**
     * Nested rather than inner, so it holds no activity reference and logs through the context it
     * receives, and only for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts whose reason extra equals
     * homekey.
     */
    class HomeKeyReceiver : BroadcastReceiver(){

        override fun onReceive(context: Context?, intent: Intent?) {

            if (intent!=null && intent.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS){
                val reason = intent.getStringExtra("reason")
                if (reason == "homekey"){
                    if (context!=null){
                        MobclickAgent.onEvent(context,"PhoneNumOperationActivity","HomeMenuPressed")
                    }
                }
            }

        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(homeKeyReceiver)
    }

    override fun onResume() {
        super.onResume()
        registerReceiver(homeKeyReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }


    /**
     * Built once per activity instance, with ApiParams.AuthInterceptor applied to every request of
     * this client.
     */
    private val apiService : LoginApi = Retrofit.Builder()
        .client(
            OkHttpClient.Builder()
                .addInterceptor(ApiParams.AuthInterceptor)
                .build()
        ).baseUrl("https://api.server.example/").build()
        .create(LoginApi::class.java)

    /**
     * Written by each parsed getVerifyCode response and sent with the code on confirm.
     */
    private var codeSign = ""

    /**
     * Runs 60 seconds with a tick each second; onTick shows whole seconds left by integer
     * division, e.g. 42500 ms remaining shows 42.
     */
    private val countDownTimer = object : CountDownTimer(60000,1000){
        // At the end the button is clickable again, with its normal background and a resend label.
        override fun onFinish() {
            getVerifyCodeButton.isClickable = true
            getVerifyCodeButton.setBackgroundResource(R.drawable.get_verify_code_button_bg)
            getVerifyCodeButton.text = "重新发送"
        }

        override fun onTick(millisUntilFinished: Long) {
            getVerifyCodeButton.text = "还剩${millisUntilFinished / 1000}秒"
        }
    }

}
