/*
 * Declares the tiger machine endpoints as Retrofit calls that return the raw body, for ApiCallback
 * to read as an envelope. Most take the session as an explicit Authorization header, which the
 * ApiParams interceptor then leaves alone, and the common parameters as a query map. sign and
 * visitorSign send only a user_id query, so any common parameters they carry come from the
 * interceptor alone.
 */
package app.walker.core.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The tiger machine (幸运大抽奖): its chances, draws, boxes and doubling, and the lucky-draw switch. */
interface WalkerApi {
    /**
     * box_id is the id of a TigerBox.
     */
    @POST("/api/tiger/get-box-reward")
    fun getBoxReward(
        @Header("Authorization") token: String,
        @Query("box_id") boxId: Int,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    @POST("/api/tiger/double-coins")
    fun doubleCoins(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    /**
     * Differs from doubleCoins only by the user_id query it sends.
     */
    @POST("/api/tiger/double-coins-for-user")
    fun doubleCoinsForUser(
        @Header("Authorization") token: String,
        @Query("user_id") userId: String,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    @POST("/api/lucky-draw/is-lucky-draw-open")
    fun isLuckyDrawOpen(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @POST("/api/tiger/get-tiger-info")
    fun getTigerInfo(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    /** Spends a chance: the prize level, its coins and where the three reels stop. */
    @POST("/api/tiger/draw")
    fun draw(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    /** The chances a watched video gives. */
    @POST("/api/tiger/video-chances")
    fun getVideoChances(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    /** The user's daily visit of the app (one a day): the days visited in a row and the balance. */
    @POST("/api/sign")
    fun sign(@Query("user_id") userId: String): Call<ResponseBody>

    /** The daily visit of a device without a session: the days it visited in a row. */
    @POST("/api/visitor-sign")
    fun visitorSign(@Query("user_id") userId: String): Call<ResponseBody>
}
