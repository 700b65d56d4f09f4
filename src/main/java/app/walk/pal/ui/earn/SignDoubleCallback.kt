/*
 * Handles a doubled check-in. It stores the new balance, keeping the old one if coins is missing,
 * and re-requests the check-in info; the views and the alert change only while the fragment has a
 * view.
 */
package app.walk.pal.ui.earn

import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import base.app.main.home.model.checkin.CheckInInfo
import com.priroto.walkerpal.modules.earncoin.EarnCoinFragment
import org.json.JSONObject

/** Today's check-in doubled from the hotspot row: the new balance, the dialog and the row's new state. */
class SignDoubleCallback(private val fragment: EarnCoinFragment, private val signItem: CheckInInfo, tag: String) :
    ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        val json = data as? JSONObject ?: return
        UserSession.coins = json.optInt("coins", UserSession.coins)
        fragment.requestSignInfo()
        if (fragment.view == null) return
        fragment.refreshCoinViews()
        // signItem.day counts from 0, so the title names day + 1; day 0 shows as day 1.
        fragment.showGetCoinAlert(json.optInt("incr_coins"), 2, "第${signItem.day + 1}天签到奖励翻倍", null, null)
    }
}
