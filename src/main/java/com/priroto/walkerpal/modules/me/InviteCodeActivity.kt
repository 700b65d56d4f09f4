/*
 * Lets the user submit a friend's 8-character invite code. The two handlers take a View, the
 * signature that layout onClick attributes use, and nothing in onCreate wires them. Submitting
 * checks the length, builds a bearer token from the session or from MMKV, and enqueues
 * sendInviteCode. Only an HTTP success whose JSON has code 0 counts as success; it shows a toast,
 * finishes the activity and hides the keyboard. Every other outcome, including a network failure,
 * shows the same alert.
 */
package com.priroto.walkerpal.modules.me

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.walker.core.common.DebugConfig
import app.walker.core.common.UserSession
import app.walker.core.network.ApiParams
import app.walker.core.network.UserApi
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.SimpleAlert
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_invite_code.*
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
    }

    fun onCommitNowButtonClicked(view: View) {
        val inviteCode = inviteCodeEditText.text.toString()
        // Only the length is checked, so any 8 characters, such as "1234abcd", are sent; the
        // digits-only rule named in the toast is left to the server.
        if (TextUtils.isEmpty(inviteCode) || inviteCode.length != 8) {
            Toast.makeText(this, "请输入好友分享的8位数字邀请码", Toast.LENGTH_LONG).show()
            return
        }
        val userApi = ApiParams.retrofit().create(UserApi::class.java)
        val sessionToken = UserSession.token
        // The session token is preferred, and the MMKV login token is read only when the session
        // token is null or empty.
        val token = ("Bearer " + if (sessionToken != null && sessionToken.isNotEmpty()) {
            UserSession.token
        } else {
            MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
        })

        userApi.sendInviteCode(
            23,
            1,
            token,
            inviteCode,
            ApiParams.commonParams()
        ).enqueue(object : Callback<ResponseBody> {
            // Runs on transport or conversion failures; the throwable's message is logged only
            // while DebugConfig.isDebug is on, and the user sees the same alert as for a rejected
            // code.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                val msg = "error code: ${t.message}"
                if (DebugConfig.isDebug)
                    Log.d("DebugLog", msg)

                SimpleAlert(
                    this@InviteCodeActivity,
                    "邀请码错误，请输入好友分享的8位数字邀请码。",
                    "确定",
                    null
                ).show()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // An OkHttp body can be read only once, so it is read into this string and reused
                // for both the log and the parsing; a null body becomes "".
                val responseBodyString = response.body()?.string() ?: ""
                val msg =
                    StringBuilder().append("sendInviteCode response.code() : ").append(response.code())
                        .append(" \n response.message() : ").append(response.message())
                        .append(" \n response.body()?.string() : ")
                        .append(responseBodyString).toString()

                if (DebugConfig.isDebug) {
                    Log.d("DebugLog", msg)
                }
                // Example: HTTP 200 with {"code":0} succeeds. HTTP 200 with {"code":1001}, or with
                // no code field (optInt gives -1), falls through to the alert below, and so does
                // malformed JSON once the catch has run.
                if (response.isSuccessful && responseBodyString.isNotEmpty()) {
                    try {
                        val responseJsonData = JSONObject(responseBodyString)
                        val code = responseJsonData.optInt("code", -1)
                        if (code == 0) {
                            Toast.makeText(this@InviteCodeActivity, "验证成功！", Toast.LENGTH_LONG).show()
                            // finish() only asks for the activity to close, so currentFocus can
                            // still be read below to hide the soft keyboard.
                            this@InviteCodeActivity.finish()
                            val imm: InputMethodManager =
                                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(
                                currentFocus?.windowToken,
                                InputMethodManager.HIDE_NOT_ALWAYS
                            )

                            // Returning here skips the error alert that every other path reaches.
                            return
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                SimpleAlert(
                    this@InviteCodeActivity,
                    "邀请码错误，请输入好友分享的8位数字邀请码。",
                    "确定",
                    null
                ).show()
            }
        })
    }

    // 清空邀请码输入框
    fun onClearButtonClicked(view: View) {
        // Clears the Editable in place instead of assigning new text.
        inviteCodeEditText.text.clear()
    }
}
