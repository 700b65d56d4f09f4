/*
 * Sends the user's feedback text to the server each time the button is tapped. A bearer token is
 * built from UserSession.token, or from the login token stored in MMKV when the session has none.
 * The request goes through UserApi.submitFeedback with the common parameters and runs
 * asynchronously, with FeedbackCallback, given this activity, handling the result.
 */
package com.priroto.walkerpal.modules.me

import android.os.Bundle
import app.walker.core.modules.feedback.FeedbackCallback
import app.walker.core.common.UserSession
import app.walker.core.network.ApiParams
import app.walker.core.network.UserApi
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_feed_back.*

class FeedBackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
        toolbarTitle.text = "意见反馈"

        feedbackBtn.setOnClickListener {
            // Surrounding whitespace is trimmed, but nothing checks for empty text, so a blank
            // entry is still sent as an empty string.
            val feedContent = feedbackEdt.text.toString().trim()

            // A new UserApi proxy is created from ApiParams.retrofit() on every tap rather than
            // being kept in a field.
            val userApi = ApiParams.retrofit().create(UserApi::class.java)

            var token = "Bearer "
            val sessionToken = UserSession.token
            if (sessionToken != null && sessionToken.length > 0) {
                token += UserSession.token
            } else {
                token += MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
            }

            val params = ApiParams.commonParams()
            val call = userApi.submitFeedback(token, feedContent, params)
            call.enqueue(FeedbackCallback(this))
        }
    }

}
