package base.app.core.net

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** The backend's general endpoints (withdraw, records, races, idiom meanings ...). */
interface ApiService {
    /** The withdraw tiers, each with whether the user can take it now. */
    @POST("/api/cash-config")
    fun getWithdrawList(@Header("Authorization") authorization: String): Call<ResponseBody>

    /** Withdraws the tier's amount (yuan) to the user's WeChat; the reply's code tells the result. */
    @FormUrlEncoded
    @POST("/api/withdraw")
    fun withdraw(
        @Header("Authorization") authorization: String, @Field("amount") amount: String,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    @POST("/api/withdraw-history")
    fun withdrawHistory(@Header("Authorization") authorization: String, @QueryMap params: Map<String, String>): Call<ResponseBody>
}
