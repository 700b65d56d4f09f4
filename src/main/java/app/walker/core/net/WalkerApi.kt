package app.walker.core.net

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The backend's daily visit ("sign") of the app: one a day for a user, or for a device without a session. */
interface WalkerApi {
    @FormUrlEncoded
    @POST("/api/sign")
    fun sign(@Field("user_id") userId: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/visitor-sign")
    fun visitorSign(@Field("user_id") userId: String): Call<ResponseBody>
}
