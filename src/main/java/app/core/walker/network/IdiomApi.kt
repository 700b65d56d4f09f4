/*
 * Retrofit declarations for the idiom game. Both calls are POSTs with the Authorization header and
 * an extra query map, and both return the raw body.
 */
package app.core.walker.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The idiom game: its settings and each level's board. */
interface IdiomApi {
    @POST("/api/idiom/get-idiom-config")
    fun getIdiomConfig(@Header("Authorization") authorization: String, @QueryMap params: Map<String, String>): Call<ResponseBody>

    /**
     * The level to fetch goes in its own level query parameter.
     */
    @POST("/api/idiom/get-idiom-level-info")
    fun getIdiomLevelInfo(
        @Header("Authorization") authorization: String,
        @Query("level") level: Int,
        @QueryMap params: Map<String, String>
    ): Call<ResponseBody>
}
