/*
 * Retrofit calls for the morning/evening check-in. Every call is a POST whose arguments travel in
 * the query string, next to the caller's Authorization header and a map of shared parameters. Each
 * returns the raw body for the caller to parse.
 */
package lib.app.core.net

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The morning/evening check-in: the page data, check-in, make-up check-in and the weekly boxes. */
interface ActivityApi {
    @POST("/api/activity/check-in")
    fun checkIn(
        @Header("Authorization") authorization: String,
        @Query("trigger_place") triggerPlace: Int,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    @POST("/api/activity/recheck")
    fun recheck(
        @Header("Authorization") authorization: String,
        @Query("trigger_place") triggerPlace: Int,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    /**
     * The index argument is sent as box_id, alongside type.
     */
    @POST("/api/activity/get-box-reward")
    fun getBoxReward(
        @Header("Authorization") authorization: String,
        @Query("type") type: Int,
        @Query("box_id") index: Int,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>

    @POST("/api/activity/sign")
    fun sign(@Header("Authorization") authorization: String, @Query("type") type: Int, @QueryMap params: Map<String, String>): Call<ResponseBody>

    @POST("/api/activity/sign-offline")
    fun signOffline(@Header("Authorization") authorization: String, @Query("type") type: Int, @QueryMap params: Map<String, String>): Call<ResponseBody>
}
