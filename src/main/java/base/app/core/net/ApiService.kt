/*
 * Declares general backend endpoints for Retrofit, each returning the raw body for ApiCallback to
 * read. Authorization is passed explicitly where it is declared. checkSign and doSign send the
 * token as a form field instead, and Retrofit leaves out any null field. getChampionRecords puts
 * its params map in the form body, while withdraw, withdrawHistory and getIdiomWordInfo put theirs
 * in the query.
 */
package base.app.core.net

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The backend's general endpoints (withdraw, records, races, idiom meanings ...). */
interface ApiService {
    /** The user's entries of a step race (type 1: 3000 steps, 2: 10000), 20 a page from page 1, and their totals. */
    @FormUrlEncoded
    @POST("/api/race/champion-records")
    fun getChampionRecords(
        @Header("Authorization") authorization: String,
        @Field("type") type: Int,
        @Field("page") page: Int,
        @FieldMap params: Map<String, String>
    ): Call<ResponseBody>

    /** Tomorrow's races and the user's sign-ups, and a settled result not shown yet; steps, when sent, are today's. */
    @FormUrlEncoded
    @POST("/api/race/check-sign")
    fun checkSign(@Field("token") token: String?, @Field("steps") steps: Int? = null): Call<ResponseBody>

    /** Signs the user up for tomorrow's race of the type. */
    @FormUrlEncoded
    @POST("/api/race/do-sign")
    fun doSign(@Field("token") token: String?, @Field("type") type: Int? = null): Call<ResponseBody>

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

    /**
     * Sends only the session header and the query map, with no paging.
     */
    @POST("/api/withdraw-history")
    fun withdrawHistory(@Header("Authorization") authorization: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    /** The meaning of an idiom. */
    @POST("/api/idiom/get-idiom-word-info")
    fun getIdiomWordInfo(
        @Header("Authorization") authorization: String,
        @Query("word") word: String,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>
}
