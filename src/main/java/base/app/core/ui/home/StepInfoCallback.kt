/*
 * Stores the server's new-user step count for later reads and, when the caller is the earn-coin
 * tab, hands it over directly.
 */
package base.app.core.ui.home

import androidx.fragment.app.Fragment
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.earncoin.EarnCoinFragment
import com.tencent.mmkv.MMKV
import org.json.JSONObject

/** The steps a new user is credited with today (home and earn-coin tabs): kept in MMKV and on the earn tab. */
class StepInfoCallback(private val fragment: Fragment, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        // A JSONObject without steps yields 0, which is stored; a reply of another type stores
        // nothing.
        val steps = (data as? JSONObject)?.optInt("steps") ?: return
        MMKV.defaultMMKV().putInt("MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT", steps)
        (fragment as? EarnCoinFragment)?.newUserStepCount = steps
    }
}
