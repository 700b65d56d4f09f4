/*
 * Retrofit declarations for the lucky draw endpoints. Every call is a POST that sends the token in
 * the Authorization header and an extra map of query parameters, and it returns the raw
 * ResponseBody for the caller to parse. Round-specific calls add lucky_draw_id, and a ticket claim
 * also adds card_id.
 */
package app.core.base.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The cash lucky draw: whether it runs, the current round, sign-up, tickets and past results. */
interface LuckyDrawApi {
    @POST("/api/lucky-draw/is-lucky-draw-open")
    fun isLuckyDrawOpen(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    /**
     * Overload of the same endpoint for callers with no extra parameters.
     */
    @POST("/api/lucky-draw/is-lucky-draw-open")
    fun isLuckyDrawOpen(@Header("Authorization") token: String): Call<ResponseBody>

    @POST("/api/lucky-draw/lucky-draw-detail")
    fun luckyDrawDetail(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    /**
     * Same shape as luckyDrawDetail, but on the anonymous path.
     */
    @POST("/api/lucky-draw/lucky-draw-detail-anonymous")
    fun luckyDrawDetailAnonymous(@Header("Authorization") token: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    /**
     * Sign-up sends the round id as its own query parameter, alongside the map.
     */
    @POST("/api/lucky-draw/sign-up")
    fun signUp(
        @Header("Authorization") token: String,
        @Query("lucky_draw_id") luckyDrawId: Int,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    @POST("/api/lucky-draw/request-lucky-draw-card")
    fun requestLuckyDrawCard(
        @Header("Authorization") token: String,
        @Query("lucky_draw_id") luckyDrawId: Int,
        @Query("card_id") cardId: Int,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    @POST("/api/lucky-draw/past-result")
    fun pastResult(
        @Header("Authorization") token: String,
        @Query("lucky_draw_id") luckyDrawId: Int,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>
}
