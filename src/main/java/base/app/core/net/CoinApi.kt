package base.app.core.net

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST

/** The backend's coin endpoints (coin info, tasks, sign-in, step coins ...). */
interface CoinApi {
    /** The user's coins and the coins per yuan. */
    @POST("/api/user/coins")
    fun getCoinsInfo(@Header("Authorization") authorization: String): Call<ResponseBody>
}
