/*
 * Turns a Retrofit reply into one of two callbacks: onSuccess gets the envelope's data, and
 * onError gets a message and a code. Subclasses override both, and the base onError only logs in
 * debug builds.
 */
package app.walker.core.network

import android.util.Log
import app.walker.core.common.DebugConfig
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reads the backend's envelope {"code": 0, "data": ...}: code 0 hands the data (a JSONObject or a
 * JSONArray) to onSuccess, anything else (another code, an HTTP error, a body that is no JSON, no
 * network) goes to onError with the message and the code (-1 when there is none).
 */
open class ApiCallback(val tag: String) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // The body is read to a string once, here, because a ResponseBody can be consumed only
        // once. A reply with no body counts as empty.
        val body = response.body()?.string() ?: ""
        DebugConfig.log("DebugLog", "$tag response: ${response.code()} $body")
        if (!response.isSuccessful || body.isEmpty()) {
            onError("${response.code()} ${response.message()}", response.code())
            return
        }
        val json = try {
            JSONObject(body)
        } catch (e: Exception) {
            onError(e.message ?: "", -1)
            return
        }
        val code = json.optInt("code", -1)
        // A missing "data" field becomes an empty JSONObject, so onSuccess never gets null. For
        // example, {"code":3,"msg":"x"} ends in onError("x", 3).
        if (code == 0) onSuccess(json.opt("data") ?: JSONObject()) else onError(json.optString("msg"), code)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onError(t.message ?: "", -1)
    }

    open fun onSuccess(data: Any) {}

    open fun onError(error: String, errno: Int) {
        if (DebugConfig.isDebug) Log.d("DebugLog", "$tag error $errno: $error")
    }
}
