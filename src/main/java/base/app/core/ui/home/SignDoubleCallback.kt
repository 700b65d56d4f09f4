/*
 * Applies the doubled check-in reply: the balance is stored at once, and the UI steps run only
 * while the fragment has a view.
 */
package base.app.core.ui.home

import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import base.app.main.home.model.checkin.CheckInInfo
import com.priroto.walkerpal.modules.home.HomeFragment
import org.json.JSONObject

/** The doubled check-in's reply (from the check-in dialog): the new balance and the "doubled" dialog. */
class SignDoubleCallback(private val fragment: HomeFragment, private val info: CheckInInfo, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        val json = data as? JSONObject ?: return
        UserSession.coins = json.optInt("coins", UserSession.coins)
        if (fragment.view == null) return
        fragment.refreshCoinViews()
        // The title's day is info.day + 1, so info.day 0 reads as day 1; closing the dialog clears
        // dialogShowing.
        fragment.showGetCoinSuccessAlert(json.optInt("incr_coins"), 2, "第${info.day + 1}天签到奖励翻倍", null,
            { fragment.dialogShowing = false })
    }
}
