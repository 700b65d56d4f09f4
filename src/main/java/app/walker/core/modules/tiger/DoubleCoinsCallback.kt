/*
 * Handles the tiger machine's double-coin reply: it stores the new balance, then shows incr_coins
 * in a coin dialog owned by the fragment's activity; errors toast the server message.
 */
package app.walker.core.modules.tiger

import android.widget.Toast
import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.tigermachine.TigerMachineFragment
import com.priroto.walkerpal.modules.tigermachine.alert.TigerGetCoinsAlert
import org.json.JSONObject

/** The last prize doubled: keeps the new balance and shows the added coins. */
class DoubleCoinsCallback(private val fragment: TigerMachineFragment, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        // A non-JSON success leaves the balance as it was and shows nothing.
        val json = data as? JSONObject ?: return
        UserSession.coins = json.optInt("coins", UserSession.coins)
        TigerGetCoinsAlert(fragment.activityOf(), json.optInt("incr_coins")).apply {
            ownerActivity = fragment.activityOf()
        }.show()
    }

    override fun onError(error: String, errno: Int) {
        super.onError(error, errno)
        Toast.makeText(fragment.activityOf(), error, Toast.LENGTH_SHORT).show()
    }
}
