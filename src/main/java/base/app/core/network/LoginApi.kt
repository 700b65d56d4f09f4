/*
 * Declares the phone login endpoints. A code is requested by SMS, then sent with its codeSign to
 * phoneLogin or bindPhone.
 */
package base.app.core.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * getVerifyCode is a GET, so the phone travels in the URL. The other two send it as a form field.
 */
interface LoginApi {
    /** Sends a verify code by SMS; the reply's data.codeSign goes back with the code. */
    @GET("/api/message/send-code")
    fun getVerifyCode(@Query("phone") phone: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    /**
     * Logs in with the phone, the SMS code and the codeSign from getVerifyCode's reply. The common
     * parameters go in the query.
     */
    @FormUrlEncoded
    @POST("/api/user/login")
    fun phoneLogin(
        @Field("phone") phone: String, @Field("code") code: String, @Field("code_sign") codeSign: String,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    /** Binds the phone to the session's account; firstBind is 1 when no login was made on this device before. */
    @FormUrlEncoded
    @POST("/api/user/bind-phone")
    fun bindPhone(
        @Field("session") session: String?, @Field("phone") phone: String, @Field("code") code: String,
        @Field("code_sign") codeSign: String, @Field("first_bind") firstBind: Int, @QueryMap params: Map<String, String>
    ): Call<ResponseBody>
}
