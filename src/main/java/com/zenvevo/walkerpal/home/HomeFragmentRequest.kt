/*
 * Declares the Retrofit calls the home screen makes. Every call is a form-encoded POST with
 * app_id=1 in the query and the caller's bearer string in the Authorization header. Each call
 * returns the raw ResponseBody, so callers parse the JSON themselves. device_id defaults to
 * CommonUtils.deviceId, and a Kotlin default is evaluated at each call, so the value current at
 * that moment is sent.
 */
package com.zenvevo.walkerpal.home

import com.zenvevo.walkerpal.common.CommonUtils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface HomeFragmentRequest {

    /**
     * NewerRedPaperClickListener never calls this; TaskListItemClickListener passes the id and
     * type values of the tapped list item.
     */
    @POST("/api/task/done?app_id=1")
    @FormUrlEncoded
    fun taskDone(
        @Field("task_id") taskId: Int,
        @Field("task_type") taskType: Int,
        @Header("Authorization") authorization: String,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>

    /**
     * This uses the same fetch-coin path as getCustomTaskDoneCoins and getRandomCoins, which
     * differ only in their fields; here task 12 of type 4 is fixed by default and the count goes
     * in steps.
     */
    @POST("/api/task/fetch-coin?app_id=1")
    @FormUrlEncoded
    fun getStepCoins(
        @Field("steps") steps: Int,
        @Field("is_double") isDouble: Int,
        @Header("Authorization") authorization: String,
        @Field("task_id") taskId: Int = 12,
        @Field("task_type") taskType: Int = 4,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>

    /**
     * Both task fields come from the caller; NewerRedPaperClickListener sends is_double as 0.
     */
    @POST("/api/task/fetch-coin?app_id=1")
    @FormUrlEncoded
    fun getCustomTaskDoneCoins(
        @Field("task_id") taskId: Int,
        @Field("task_type") taskType: Int,
        @Field("is_double") isDouble: Int,
        @Header("Authorization") authorization: String,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>

    /**
     * This works like getStepCoins, but task 11 of type 3 is fixed by default and a position field
     * replaces steps.
     */
    @POST("/api/task/fetch-coin?app_id=1")
    @FormUrlEncoded
    fun getRandomCoins(
        @Field("position") position: Int,
        @Field("is_double") isDouble: Int,
        @Header("Authorization") authorization: String,
        @Field("task_id") taskId: Int = 11,
        @Field("task_type") taskType: Int = 3,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>

    /**
     * This and the list calls below send only the token and device_id.
     */
    @POST("/api/user/coins?app_id=1")
    @FormUrlEncoded
    fun getCoinsInfo(
        @Header("Authorization") authorization: String,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>

    @POST("/api/task/get-active-coin-list?app_id=1")
    @FormUrlEncoded
    fun getRandomCoinsInfo(
        @Header("Authorization") authorization: String,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>

    @POST("/api/task/get-sign-task-list?app_id=1")
    @FormUrlEncoded
    fun getSignList(
        @Header("Authorization") authorization: String,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>

    @POST("/api/task/list?app_id=1")
    @FormUrlEncoded
    fun getTaskList(
        @Header("Authorization") authorization: String,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>

    @POST("/api/cash-config?app_id=1")
    @FormUrlEncoded
    fun getWithdrawList(
        @Header("Authorization") authorization: String,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>

    /**
     * Unlike the fetch-coin calls, sign has no default task ids, so the caller must supply the
     * day, is_double, task id and task type.
     */
    @POST("/api/sign/create?app_id=1")
    @FormUrlEncoded
    fun sign(
        @Field("sign_day") signDay: Int,
        @Field("is_double") isDouble: Int,
        @Field("task_id") taskId: Int,
        @Field("task_type") taskType: Int,
        @Header("Authorization") authorization: String,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>

    /**
     * It has the same default task 12 of type 4 as getStepCoins, but a different path, and it
     * sends steps without is_double.
     */
    @POST("/api/enable-steps-exchange-coins?app_id=1")
    @FormUrlEncoded
    fun checkStepCoins(
        @Field("steps") steps: Int,
        @Header("Authorization") authorization: String,
        @Field("task_id") taskId: Int = 12,
        @Field("task_type") taskType: Int = 4,
        @Field("device_id") deviceId: String = CommonUtils.deviceId
    ): Call<ResponseBody>
}
