package com.zenvevo.walkerpal.login

import com.zenvevo.walkerpal.common.CommonUtils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 登录请求接口类
 */
interface LoginRequest {

    /**
     * 获取验证码
     */
    @GET("/api/message/send-code?app_id=1")
    fun getVerifyCode(@Query("phone") phone: String, @Query("device_id") deviceId: String = CommonUtils.deviceId): Call<ResponseBody>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/api/user/login?app_id=1")
    fun login(@Field("phone") phone: String, @Field("code") code: String, @Field("code_sign") codeSign: String,
              @Field("device_id") deviceId: String = CommonUtils.deviceId): Call<ResponseBody>

    /**
     * 检查登录状态
     */
    @FormUrlEncoded
    @POST("/api/check-login-status?app_id=1")
    fun checkLoginStatus(@Header("Authorization") authorization: String, @Field("device_id") deviceId: String = CommonUtils.deviceId): Call<ResponseBody>
}
