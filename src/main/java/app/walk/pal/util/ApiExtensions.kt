/*
 * Wraps user API calls and the app wall's open, which only posts the setting's close callback
 * through StandInAds.post.
 */
package app.walk.pal.util

import app.walker.core.network.UserApi
import com.pw.us.Setting
import okhttp3.ResponseBody
import retrofit2.Call
import standin.ads.StandInAds

object ApiExtensions {
    /**
     * Opens the pw SDK's app wall. A stand-in (the SDK's wall can't be reached here): the wall opens
     * and is closed at once, with nothing installed; the close arrives later on the main thread.
     */
    fun showAppWall(setting: Setting) {
        // A null listener leaves the posted block doing nothing.
        StandInAds.post { setting.listener?.onWallClose() }
    }

    /**
     * Returns the unstarted Retrofit Call; the caller enqueues or executes it.
     */
    fun getUserInfo(api: UserApi, authorization: String): Call<ResponseBody> = api.getUserInfo(authorization)

    /** The device's guest session (no token is sent), for a user who leaves his account. */
    fun loadUserInfo(api: UserApi): Call<ResponseBody> = api.getLoginInfo()
}
