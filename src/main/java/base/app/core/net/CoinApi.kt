package base.app.core.net

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

/** The backend's coin endpoints (coin info, tasks, sign-in, step coins ...). */
interface CoinApi {
    /** The user's coins and the coins per yuan. */
    @POST("/api/user/coins")
    fun getCoinsInfo(@Header("Authorization") authorization: String): Call<ResponseBody>

    /** The tasks with their coins and whether each can be done now (status 0). */
    @POST("/api/task/list")
    fun getTaskList(@Header("Authorization") authorization: String): Call<ResponseBody>

    /** Claims a task's coins (is_double 1: twice the coins). */
    @FormUrlEncoded
    @POST("/api/task/fetch-coin")
    fun finishTask(
        @Header("Authorization") authorization: String,
        @Field("task_id") taskId: Int,
        @Field("task_type") taskType: Int,
        @Field("is_double") isDouble: Int
    ): Call<ResponseBody>
}
