package app.support.kit.ad.platform.tt

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk

/** The ByteDance (Pangle) ad loader for a screen. */
object TtAdProvider {
    fun createAdNative(context: Context): TTAdNative? = TTAdSdk.getAdManager().createAdNative(context)
}
