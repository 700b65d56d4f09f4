/*
 * Keeps app-wide session state in one singleton: a login token mirrored into MMKV, the user, a
 * coin balance with its rate, a shared Retrofit instance and a device id read once from network
 * hardware. Small helpers check phone numbers, convert dp to pixels and estimate from steps.
 */
package com.zenvevo.walkerpal.common

import android.content.Context
import android.util.TypedValue
import com.tencent.mmkv.MMKV
import java.net.NetworkInterface
import java.net.SocketException
import java.util.regex.Pattern
import retrofit2.Retrofit
import walk.app.core.common.UserInfo

object CommonUtils {
    const val REQUEST_SUCCESS_CODE = 0
    const val REQUEST_SHOULD_LOGOUT = 1001
    private const val MMKV_KEY_TOKEN = "MMKV_KEY_TOKEN"
    const val MMKV_HAS_AGREE_POLICY = "MMKV_HAS_AGREE_POLICY"
    /**
     * An empty in-memory value falls back to MMKV on every read without caching it back, while the
     * setter writes both, so isLogin can see a token stored in an earlier launch.
     */
    var token = ""
        get() {
            if (field.isNotEmpty()) {
                return field
            }
            return MMKV.defaultMMKV().decodeString(MMKV_KEY_TOKEN, "")
        }
        set(value) {
            field = value
            MMKV.defaultMMKV().putString(MMKV_KEY_TOKEN, value)
        }
    const val APP_ID = 1
    var user: UserInfo? = null
    var coins: Int = 0
    var rate: Int = 0
    fun isLogin() = token.isNotEmpty()
    val money: String get() {
        // Both zero checks return "0" before dividing; otherwise coins 1234 at rate 100 gives
        // "12.34".
        if (coins == 0 || rate == 0) {
            return "0"
        }
        return String.format("%.2f", coins.toFloat() / rate)
    }

    val retrofit = Retrofit
        .Builder()
        .baseUrl("https://app-server.example/")
        .build()

    private var deviceIdValue = ""

    // MAC-style id from eth1 or wlan0, falling back to a fixed placeholder address
    val deviceId: String get() {
        // The first result, including the fallback, is cached, so later interface changes are not
        // picked up.
        if (deviceIdValue.isNotEmpty()) {
            return deviceIdValue
        }
        var deviceId = "02:00:00:00:00:02"
        try {
            var network: NetworkInterface? = NetworkInterface.getByName("eth1")
            if (network == null) {
                network = NetworkInterface.getByName("wlan0")
            }
            if (network != null) {
                val stringBuffer = StringBuffer()
                network
                    .hardwareAddress
                    ?.forEach {
                        stringBuffer.append(String.format("%02X:", it))
                    }
                // Each byte prints as "XX:", so bytes 0A 1B give "0A:1B:" and the trailing colon
                // is dropped; a null or empty address leaves the fallback.
                if (stringBuffer.isNotEmpty()) {
                    stringBuffer.deleteCharAt(stringBuffer.length - 1)
                    deviceId = stringBuffer.toString()
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        deviceIdValue = deviceId
        return deviceId
    }

    fun isChinaPhoneNumber(number: String): Boolean {
        // Matches exactly 11 digits, 1 then 3-9: 13812345678 passes, 12012345678 fails.
        val pattern = "^[1][3-9][0-9]{9}$"
        return Pattern.matches(pattern, number)
    }

    fun dp2px(context: Context, dp: Float): Float {
        val metrics = context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
    }

    /**
     * For 1000 steps, calories give 37.296 and distance gives 0.6.
     */
    fun getCalorieByStep(steps: Long) = steps * 0.6f * 60.0f * 1.036f / 1000.0f
    fun getDistanceByStep(steps: Long) = steps * 0.6f / 1000.0f
}
