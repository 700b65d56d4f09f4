/*
 * Declares the two form-encoded POST calls used by the Me screens. Each sends the bearer token as
 * an Authorization header and fills device_id from CommonUtils.deviceId when the caller passes
 * none.
 */
package com.zenvevo.walkerpal.me

import com.zenvevo.walkerpal.common.CommonUtils

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface MeFragmentRequest {
    @POST("/api/user/self-info?app_id=1")
    @FormUrlEncoded
    fun getUserInfo(
        @Header("Authorization") authorization: String,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>

    /**
     * The parameter order matches InviteCodeActivity's positional call: task id, task type, token,
     * then the code.
     */
    @POST("/api/send-inviter-code?app_id=1")
    @FormUrlEncoded
    fun sendInviteCode(
        @Field("task_id") taskId: Int,
        @Field("task_type") taskType: Int,
        @Header("Authorization") authorization: String,
        @Field("invitation_code") inviteCode: String,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>
}
