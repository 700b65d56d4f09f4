/*
 * Declares the user account endpoints for Retrofit: guest login info, profile, invite code,
 * feedback and unregistering. Where a params map is sent in the query and the client is the one
 * from ApiParams, its interceptor keeps these values and adds only the common parameters that are
 * missing.
 */
package app.walker.core.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface UserApi {
    /** The session for a device that has none: a guest token. */
    @POST("/api/user/login-info")
    fun getLoginInfo(): Call<ResponseBody>

    /**
     * Authorization may be null, and Retrofit then sends no header. The interceptor adds the
     * session only if a user is logged in.
     */
    @POST("/api/user/self-info")
    fun getUserInfo(@Header("Authorization") authorization: String?): Call<ResponseBody>

    /** Enters a friend's invite code (the invite code task); the server credits both users once. */
    @FormUrlEncoded
    @POST("/api/send-inviter-code")
    fun sendInviteCode(
        @Field("task_id") taskId: Int, @Field("task_type") taskType: Int,
        @Header("Authorization") authorization: String, @Field("invitation_code") inviteCode: String,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    /**
     * The feedback text goes as a form field, while the params map goes in the query.
     */
    @FormUrlEncoded
    @POST("/api/submit-feedback")
    fun submitFeedback(
        @Header("Authorization") authorization: String, @Field("content") content: String,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    /** Deletes the session's account. */
    @POST("/api/user/unregister")
    fun unregister(@Header("Authorization") authorization: String, @QueryMap params: Map<String, String>): Call<ResponseBody>
}
