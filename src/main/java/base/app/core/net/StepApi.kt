package base.app.core.net

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.POST

/** The backend's step endpoints. */
interface StepApi {
    /** The steps a new user is credited with on his first day (0 afterwards). */
    @POST("/api/step-info")
    fun getStepInfo(): Call<ResponseBody>
}
