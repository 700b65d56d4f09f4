package app.walker.core.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST

interface UserApi {
    /** The session for a device that has none: a guest token. */
    @POST("/api/user/login-info")
    fun getLoginInfo(): Call<ResponseBody>

    @POST("/api/user/self-info")
    fun getUserInfo(@Header("Authorization") authorization: String?): Call<ResponseBody>
}
