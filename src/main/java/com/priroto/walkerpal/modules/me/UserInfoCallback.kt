package com.priroto.walkerpal.modules.me

import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import org.json.JSONObject

/**
 * The personal center's way out of the account (its last row, and after unregistering): the session
 * is cleared and replaced by the device's guest session from the reply, and the screen closes.
 */
class UserInfoCallback(private val activity: PersonalCenterActivity) : ApiCallback("loadUserInfo") {
    override fun onSuccess(data: Any) {
        val token = (data as? JSONObject)?.optString("token").orEmpty()
        if (token.isEmpty()) return
        UserSession.logout()
        UserSession.login(token, true)
        activity.finish()
    }
}
