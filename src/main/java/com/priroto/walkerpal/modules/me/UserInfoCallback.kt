/*
 * Handles a reply that carries a new token. The old session ends, the token is stored, user info
 * is fetched with it through SplashActivity's callback, and the activity finishes without waiting
 * for that fetch.
 */
package com.priroto.walkerpal.modules.me

import app.walk.pal.util.ApiExtensions
import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.SplashActivity
import org.json.JSONObject

/**
 * The personal center's way out of the account (its last row, and after unregistering): the session
 * is cleared and replaced by the device's guest session from the reply, whose user info is loaded as on
 * a cold start, and the screen closes.
 */
class UserInfoCallback(private val activity: PersonalCenterActivity) : ApiCallback("loadUserInfo") {
    override fun onSuccess(data: Any) {
        val token = (data as? JSONObject)?.optString("token").orEmpty()
        // Without a token the reply is ignored, and the current session and screen stay as they
        // are.
        if (token.isEmpty()) return
        UserSession.logout()
        UserSession.login(token, true)
        ApiExtensions.getUserInfo(activity.apiService, UserSession.authorization())
            .enqueue(SplashActivity.UserInfoCallback("getUserInfo"))
        activity.finish()
    }
}
