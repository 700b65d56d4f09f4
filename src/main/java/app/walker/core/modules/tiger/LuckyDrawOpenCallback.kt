/*
 * Sets the fragment's open flag from the reply and redraws the lucky draw layout; a value other
 * than 1, a non-JSON reply or an error all count as closed.
 */
package app.walker.core.modules.tiger

import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.tigermachine.TigerMachineFragment
import org.json.JSONObject

/** Whether the lucky draw runs (onoff 1): shows its content or the not-open layout. */
class LuckyDrawOpenCallback(private val fragment: TigerMachineFragment, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        // e.g. onoff 0 or a missing key gives false.
        fragment.isLuckyDrawOpen = (data as? JSONObject)?.optInt("onoff") == 1
        TigerMachineFragment.updateLuckyDrawLayout(fragment)
    }

    override fun onError(error: String, errno: Int) {
        super.onError(error, errno)
        fragment.isLuckyDrawOpen = false
        TigerMachineFragment.updateLuckyDrawLayout(fragment)
    }
}
