/*
 * Builds the Retrofit client that the API interfaces are created from. Each request passes
 * AuthInterceptor, which fills in the common query parameters and the session header, and hosts
 * are resolved through CustomDns. The device id sent in those parameters is stored in MMKV on
 * first use and reused after that.
 */
package app.walker.core.network

import app.walker.core.common.UserSession
import base.app.core.net.CustomDns
import com.tencent.mmkv.MMKV
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import java.util.UUID

/** The app's common request parameters, and the client that sends them to its backend. */
object ApiParams {
    private const val BASE_URL = "https://api.walkerpal.example/"
    private const val MMKV_KEY_DEVICE_ID = "MMKV_KEY_DEVICE_ID"

    /** Adds the common parameters to each request's query, and the session when a request carries none. */
    object AuthInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val url = request.url().newBuilder()
            for ((name, value) in commonParams()) {
                // A parameter the caller already put in the query wins. For example, a request
                // with app_id=2 keeps it, and only device_id, version_code and platform are added.
                if (request.url().queryParameter(name) == null) url.addQueryParameter(name, value)
            }
            val builder = request.newBuilder().url(url.build())
            // An explicit Authorization header is left as it is, even a guest token. The session
            // is added only when no header is set and a user is logged in.
            if (request.header("Authorization") == null && UserSession.isLoggedIn()) {
                builder.header("Authorization", UserSession.authorization())
            }
            return chain.proceed(builder.build())
        }
    }

    val client: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(AuthInterceptor).dns(CustomDns()).build()
    }

    /**
     * A new Retrofit is built on each call, but all of them share the one lazily built client.
     */
    fun retrofit(): Retrofit = Retrofit.Builder().client(client).baseUrl(BASE_URL).build()

    fun commonParams(): Map<String, String> =
        mapOf("app_id" to "1", "device_id" to deviceId(), "version_code" to "62", "platform" to "android")

    /** An id made on the first request and kept, which the server uses to tell devices apart. */
    private fun deviceId(): String {
        val mmkv = MMKV.defaultMMKV()
        return mmkv.decodeString(MMKV_KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            mmkv.putString(MMKV_KEY_DEVICE_ID, it)
        }
    }
}
