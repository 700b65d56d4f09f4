/*
 * Serves a morning/evening activity or a tiger machine fragment, chosen by the owner's runtime
 * type. Success stores the balance, shows that page's coin dialog with incr_coins and reloads the
 * page; errors toast the server text.
 */
package app.walker.core.modules.tiger

import android.widget.Toast
import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.morningevening.MorningEveningActivity
import com.priroto.walkerpal.modules.morningevening.alert.MnGetCoinsAlert
import com.priroto.walkerpal.modules.tigermachine.TigerMachineFragment
import com.priroto.walkerpal.modules.tigermachine.alert.TigerGetCoinsAlert
import org.json.JSONObject

/**
 * A reward box opened on the server: keeps the new balance, shows the box's coins in the page's coin
 * dialog and reloads the page so that the box shows as opened.
 */
class BoxRewardCallback(private val owner: Any, private val type: Int, tag: String) : ApiCallback(tag) {

    /**
     * The fragment form fixes type at 0, which only the activity branch reads.
     */
    constructor(fragment: TigerMachineFragment, tag: String) : this(fragment, 0, tag)

    override fun onSuccess(data: Any) {
        val json = data as? JSONObject ?: return
        // Stored for any owner, even one that neither branch matches.
        UserSession.coins = json.optInt("coins", UserSession.coins)
        when (owner) {
            is MorningEveningActivity -> {
                // ownerActivity ties the dialog to the activity that shows it.
                MnGetCoinsAlert(owner, json.optInt("incr_coins"), type).apply { ownerActivity = owner }.show()
                MorningEveningActivity.requestSign(owner, type)
            }
            is TigerMachineFragment -> {
                TigerGetCoinsAlert(owner.activityOf(), json.optInt("incr_coins")).apply { ownerActivity = owner.activityOf() }.show()
                owner.loadTigerInfo()
            }
        }
    }

    override fun onError(error: String, errno: Int) {
        super.onError(error, errno)
        // Owners of other types get no toast, only the base class's handling.
        when (owner) {
            is MorningEveningActivity -> Toast.makeText(owner, error, Toast.LENGTH_SHORT).show()
            is TigerMachineFragment -> Toast.makeText(owner.activityOf(), error, Toast.LENGTH_SHORT).show()
        }
    }
}
