/*
 * Keeps the server's switches on the device. fetch asks for them in the background and stores the
 * reply's data object as a JSON string in the default MMKV. Every getter reparses that string
 * through values and reads one key, with the caller's fallback. Reads never wait for the network,
 * so the last stored data holds until a later fetch succeeds.
 */
package lib.app.core.config

import app.walker.core.network.ApiParams
import com.tencent.mmkv.MMKV
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * The app's remote switches: fetched from the server at start and kept in MMKV, so that the last
 * known values hold until the next fetch. A key the server has not sent gives the caller's default.
 */
object RemoteConfig {
    private const val MMKV_KEY_REMOTE_CONFIG = "MMKV_KEY_REMOTE_CONFIG"
    private const val URL = "https://api.walkerpal.example/api/remote-config"

    /**
     * Reparsed on every call. With nothing stored it parses "{}", and stored text that is not
     * valid JSON also gives an empty object, so getters fall back instead of throwing.
     */
    fun values(): JSONObject =
        try {
            JSONObject(MMKV.defaultMMKV().decodeString(MMKV_KEY_REMOTE_CONFIG, null) ?: "{}")
        } catch (e: Exception) {
            JSONObject()
        }

    fun getInt(key: String, default: Int): Int = values().optInt(key, default)

    fun getString(key: String, default: String): String = values().optString(key, default)

    /** The prefix of keys that are set per app flavour. */
    fun keyPrefix(): String = values().optString("key_prefix", "walkerpal")

    fun fetch() {
        ApiParams.client.newCall(Request.Builder().url(URL).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) {
                val data = try {
                    // A body like {"code":0,"data":{"a":1}} stores {"a":1} and replaces the whole
                    // earlier set. Any other code, no data object or an unparsable body leaves the
                    // stored values as they were.
                    JSONObject(response.body()?.string() ?: "").takeIf { it.optInt("code", -1) == 0 }
                        ?.optJSONObject("data")
                } catch (e: Exception) {
                    null
                }
                if (data != null) MMKV.defaultMMKV().putString(MMKV_KEY_REMOTE_CONFIG, data.toString())
            }
        })
    }
}
