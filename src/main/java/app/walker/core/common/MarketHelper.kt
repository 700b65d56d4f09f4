/*
 * Detects the first installed store from the enum's package list, falling back to NONE. Calling
 * any prepare method records the chosen store as a Umeng event.
 */
package app.walker.core.common

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.umeng.analytics.MobclickAgent

/** The app store installed on the device that the rating prompt opens, if any of the known ones. */
class MarketHelper private constructor(val type: Type) {

    /**
     * Declaration order decides: with several stores installed, the earliest wins; NONE is skipped
     * in the search.
     */
    enum class Type(val packageName: String?) {
        HUAWEI("com.huawei.appmarket"),
        XIAOMI("com.xiaomi.market"),
        OPPO("com.oppo.market"),
        NONE(null)
    }

    /**
     * All three prepare methods send the same event.
     */
    fun prepareFirstMarket(context: Context) = prepare(context)

    fun prepareSecondMarket(context: Context) = prepare(context)

    fun prepareThirdMarket(context: Context) = prepare(context)

    /** Counts which store the rating goes to. */
    private fun prepare(context: Context) {
        MobclickAgent.onEvent(context, "RateAlert", "Market_${type.name}")
    }

    companion object {
        fun get(activity: Activity): MarketHelper = MarketHelper(
            Type.values().firstOrNull { it.packageName != null && installed(activity, it.packageName) } ?: Type.NONE
        )

        /**
         * Only NameNotFoundException maps to false; other exceptions propagate.
         */
        private fun installed(context: Context, packageName: String): Boolean = try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
