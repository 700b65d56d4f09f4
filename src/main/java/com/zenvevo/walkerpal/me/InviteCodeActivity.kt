/*
 * Lets the user submit a friend's invite code. The two click methods take a View, the shape of a
 * layout click handler, and onCreate only sets up the toolbar. The typed text is checked locally
 * for presence and length, then posted through MeFragmentRequest with the task id, action type and
 * bearer token. The callback closes the screen only when the server's JSON code equals
 * CommonUtils.REQUEST_SUCCESS_CODE, and every other outcome shows the same error alert.
 */
package com.zenvevo.walkerpal.me

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.alert.CustomAlert
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.DebugLog
import com.zenvevo.walkerpal.home.view.TaskId
import base.app.main.home.model.TaskActionType

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        setSupportActionBar(findViewById(R.id.toolbar))
        
        // Hide the default title from ActionBar
        supportActionBar?.setDisplayShowTitleEnabled(false)
        
        // Set navigation click listener for back button
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        
    }

    /**
     * Reads the field at click time rather than caching it; both local checks show the same toast
     * and return before any request is built.
     */
    fun onCommitNowButtonClicked(view: View) {
        val inviteCodeEditText = findViewById<EditText>(R.id.inviteCodeEditText)
        val inviteCode = inviteCodeEditText.text.toString()
        if (TextUtils.isEmpty(inviteCode)) {
            // Handle empty input
            Toast.makeText(this, "请输入好友分享的8位数字邀请码", Toast.LENGTH_LONG).show()
            return // Stop further processing
        }

        // Only the length is checked here, so "1234567" (7 characters) is stopped while any 8
        // characters pass on for the server to judge.
        if (inviteCode.length != 8) {
            // Handle wrong input
            Toast.makeText(this, "请输入好友分享的8位数字邀请码", Toast.LENGTH_LONG).show()
            return // Stop further processing
        }

        // A new service proxy is created on each click from the shared Retrofit instance.
        val request = CommonUtils.retrofit.create(MeFragmentRequest::class.java)
        request.sendInviteCode(TaskId.INPUT_INVITE_CODE.value, TaskActionType.LIFE_CYCLE.value, "Bearer ${CommonUtils.token}", inviteCode)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // The body is read once into bodyStr and reused for both logging and parsing;
                    // a missing body becomes "" and drops through to the error alert.
                    val bodyStr = response.body()?.string() ?: ""
                    DebugLog.d("sendInviteCode response.code() : ${response.code()} \n response.message() : ${response.message()} \n response.body()?.string() : ${bodyStr}")
                    if (response.isSuccessful) {
                        if (bodyStr.length > 0) {
                            try {
                                val json = JSONObject(bodyStr)
                                val code = json.optInt("code")
                                // Success needs all three: an HTTP 2xx status, a non-empty body
                                // and a JSON code equal to REQUEST_SUCCESS_CODE.
                                if (code == CommonUtils.REQUEST_SUCCESS_CODE) {
                                    Toast.makeText(this@InviteCodeActivity, "验证成功！", Toast.LENGTH_LONG).show()
                                    finish()

                                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                                    imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

                                    // Returning here is what keeps the error alert below from
                                    // showing after a success.
                                    return
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // Reached on a non-2xx status, an empty body, a JSON parse error or any other
                    // code value.
                    CustomAlert(this@InviteCodeActivity, "邀请码错误，请输入好友分享的8位数字邀请码。", "确定").show()
                }

                // Network or conversion failures show the same alert as a rejected code.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    DebugLog.d("error code: ${t.message}")
                    CustomAlert(this@InviteCodeActivity, "邀请码错误，请输入好友分享的8位数字邀请码。", "确定").show()
                }
            })
    }

    /**
     * Empties the editable text in place; no request is made.
     */
    fun onClearButtonClicked(view: View) {
        val inviteCodeEditText = findViewById<EditText>(R.id.inviteCodeEditText)
        inviteCodeEditText.text.clear()
    }
}
