/*
 * Runs a phone-number login in two network steps: requesting a verification code, then logging in
 * with the number, the typed code and the code sign from the first reply. Both button handlers
 * check the number first, then enqueue a LoginRequest call and read the JSON reply in the
 * callback. The codeSign field links the two steps, and the countdown locks the code button for
 * sixty seconds after a successful request. A successful login stores the token in CommonUtils,
 * cancels the timer and replaces this screen with MainActivity.
 */
package com.zenvevo.walkerpal.login

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.priroto.walkerpal.BaseActivity
import com.zenvevo.walkerpal.MainActivity
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.DebugLog
import app.walker.core.common.ActivityIntent
import kotlinx.android.synthetic.main.activity_login_phonenum.*
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginPhoneNumActivity : BaseActivity() {

    private val request = CommonUtils.retrofit.create(LoginRequest::class.java)

    /**
     * Filled by the verify-code reply and sent with login; it stays empty if login is pressed
     * before any code was requested.
     */
    private var codeSign = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_phonenum)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Ticks every second for 60 seconds; the label shows whole seconds by truncating division, so
     * 59,400 ms left reads as 59.
     */
    val timer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            getVerifyCodeButton.text = "还剩${millisUntilFinished / 1000}秒"
        }

        override fun onFinish() {
            // Re-enables the button that a successful code request disabled, so a new code can be
            // requested.
            getVerifyCodeButton.isClickable = true
            getVerifyCodeButton.setBackgroundResource(R.drawable.shape_arc_rect_blue_20dp)
            getVerifyCodeButton.text = "重新发送"
        }

    }

    fun onGetVerifyCodeButtonClicked(view: View) {
        val phoneNum = phoneNumEditText.text.toString()
        // An empty or invalid number stops here, before any request is sent.
        if (phoneNum.isEmpty() || !CommonUtils.isChinaPhoneNumber(phoneNum)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }
        request.getVerifyCode(phoneNum).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A missing body becomes an empty string, which skips parsing and falls through to
                // the failure toast.
                val result = response.body()?.string() ?: ""
                DebugLog.d("getVerifyCode response.code() : ${response.code()} \n response.message() : ${response.message()} \n response.body()?.string() : $result")
                if (response.isSuccessful && result.isNotEmpty()) {
                    try {
                        val json = JSONObject(result)
                        val code = json.optInt("code")
                        // Assigned before the code is checked, so a reply without a sign clears
                        // any earlier sign.
                        codeSign = json.optJSONObject("data")?.optString("codeSign") ?: ""
                        if (code == CommonUtils.REQUEST_SUCCESS_CODE && codeSign.isNotEmpty()) {
                            getVerifyCodeButton.isClickable = false
                            getVerifyCodeButton.setBackgroundResource(R.drawable.shape_arc_rect_gray)
                            timer.start()
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Reached on a non-2xx status, an empty body, a JSON parse error, a non-success
                // code or a missing sign.
                Toast.makeText(this@LoginPhoneNumActivity, "网络请求失败", Toast.LENGTH_LONG).show()
            }

            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                DebugLog.d("error code: ${throwable.message}")
                Toast.makeText(this@LoginPhoneNumActivity, "网络请求失败", Toast.LENGTH_LONG).show()
            }
        })
    }

    fun onLoginButtonClicked(view: View) {
        val phoneNum = phoneNumEditText.text.toString()
        if (phoneNum.isEmpty() || !CommonUtils.isChinaPhoneNumber(phoneNum)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }

        val verifyCode = verifyCodeEditText.text.toString()
        // Any code of four or more characters passes here; the server decides whether it matches.
        if (verifyCode.isEmpty() || verifyCode.length < 4) {
            Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_LONG).show()
            return
        }

        request.login(phoneNum, verifyCode, codeSign).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val result = response.body()?.string() ?: ""
                // The body carries the session token, so it is kept out of the log
                DebugLog.d("login response.code() : ${response.code()} \n response.message() : ${response.message()}")
                if (response.isSuccessful && result.isNotEmpty()) {
                    try {
                        val json = JSONObject(result)
                        val code = json.optInt("code")
                        val token = json.optJSONObject("data")?.optString("token") ?: ""
                        // Only a success code together with a non-empty token counts as logged in.
                        if (code == CommonUtils.REQUEST_SUCCESS_CODE && token.isNotEmpty()) {
                            CommonUtils.token = token
                            Toast.makeText(this@LoginPhoneNumActivity, "登录成功", Toast.LENGTH_LONG).show()
                            // Stops the countdown so its ticks no longer update the button once
                            // this screen is leaving.
                            timer.cancel()

                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            // Hides the keyboard of whichever view has focus before switching
                            // screens.
                            imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                            startActivity(ActivityIntent(this@LoginPhoneNumActivity, MainActivity::class.java))
                            finish()
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Toast.makeText(this@LoginPhoneNumActivity, "登录失败", Toast.LENGTH_LONG).show()
            }

            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                DebugLog.d("error code: ${throwable.message}")
                Toast.makeText(this@LoginPhoneNumActivity, "登录失败", Toast.LENGTH_LONG).show()
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels any running countdown so onTick and onFinish do not touch this activity's views
        // after it is destroyed.
        timer.cancel()
    }
}
