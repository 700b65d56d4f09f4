package base.app.core.net

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** The backend's coin endpoints (coin info, tasks, sign-in, step coins ...). */
interface CoinApi {
    /** The user's coins and the coins per yuan. */
    @POST("/api/user/coins")
    fun getCoinsInfo(@Header("Authorization") authorization: String): Call<ResponseBody>

    /** The tasks with their coins and whether each can be done now (status 0). */
    @POST("/api/task/list")
    fun getTaskList(@Header("Authorization") authorization: String): Call<ResponseBody>

    /** The four random coin bubbles of the home page: each position's coins and whether it can be taken. */
    @POST("/api/task/get-active-coin-list")
    fun getRandomCoinsInfo(
        @Header("Authorization") authorization: String, @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    /** The seven-day check-in table, today's place in it and the days signed in a row. */
    @POST("/api/task/get-sign-task-list")
    fun getSignInfo(@Header("Authorization") authorization: String): Call<ResponseBody>

    /** Signs today's check-in day in and credits its coins. */
    @FormUrlEncoded
    @POST("/api/sign/create")
    fun sign(
        @Header("Authorization") authorization: String, @Field("task_id") taskId: Int,
        @Field("task_type") taskType: Int, @Field("sign_day") signDay: Int, @Field("is_double") isDouble: Int,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    /** Credits today's check-in coins once more (the double offer of the check-in dialog). */
    @FormUrlEncoded
    @POST("/api/sign/double")
    fun signDouble(
        @Header("Authorization") authorization: String, @Field("task_id") taskId: Int,
        @Field("task_type") taskType: Int, @Field("sign_day") signDay: Int
    ): Call<ResponseBody>

    /**
     * Claims a task's coins (is_double 1: its doubling): steps for the step exchange (task 12), the
     * bubble's position for a random coin (task 11); a null field is not sent.
     */
    @FormUrlEncoded
    @POST("/api/task/fetch-coin")
    fun doTask(
        @Header("Authorization") authorization: String, @Field("task_id") taskId: Int,
        @Field("task_type") taskType: Int, @Field("is_double") isDouble: Int,
        @Field("steps") steps: Int? = null, @Field("position") position: Int? = null
    ): Call<ResponseBody>

    /** Credits coins won on the home page: type 0 a breakthrough level, 1 a red packet. */
    @FormUrlEncoded
    @POST("/api/add-coins")
    fun addCoins(
        @Header("Authorization") authorization: String, @Field("coins") coins: Int, @Field("type") type: Int
    ): Call<ResponseBody>

    /** Whether the steps not exchanged yet can be exchanged now, or today's exchange limit is reached. */
    @FormUrlEncoded
    @POST("/api/enable-steps-exchange-coins")
    fun checkStepCoins(
        @Field("steps") steps: Int, @Header("Authorization") authorization: String,
        @Field("task_id") taskId: Int, @Field("task_type") taskType: Int, @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    /** The task list for a device without a session: every task still to do. */
    @POST("/api/task/list")
    fun getNoLoginTaskInfo(
        @Header("Authorization") authorization: String, @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    /** The user's invite text for sharing on WeChat (slogan). */
    @FormUrlEncoded
    @POST("/api/share-info")
    fun getWXShareInfo(@Field("user_id") userId: String, @QueryMap params: Map<String, String>): Call<ResponseBody>
}
