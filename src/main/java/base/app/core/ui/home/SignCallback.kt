/*
 * Handles the reply to the automatic check-in request, which is sent while fragment.lock is held.
 * The session and the day's status are updated even when the fragment's view is gone; only the UI
 * steps need the view.
 */
package base.app.core.ui.home

import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import base.app.main.home.model.checkin.CheckInInfo
import base.app.main.home.model.checkin.SignStatus
import com.priroto.walkerpal.modules.home.HomeFragment
import org.json.JSONObject

/**
 * The automatic daily check-in's reply: the day is checked, the balance and the days in a row are kept
 * and the check-in dialog shows. Either way the sign-in lock is released; after a failure the next
 * refresh tries again.
 */
class SignCallback(private val fragment: HomeFragment, private val info: CheckInInfo, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        // Unlocking comes first, so a reply that is not a JSONObject still releases the lock.
        unlock()
        val json = data as? JSONObject ?: return
        info.status = SignStatus.CHECKED
        UserSession.coins = json.optInt("coins", UserSession.coins)
        // signDays keeps its value when the reply has no sign_days.
        fragment.signDays = json.optInt("sign_days", fragment.signDays)
        if (fragment.view == null) return
        fragment.refreshCoinViews()
        fragment.showCheckInAlert(info)
    }

    override fun onError(error: String, errno: Int) {
        super.onError(error, errno)
        unlock()
        fragment.signChecking = false
    }

    private fun unlock() {
        // Checking ownership first means unlock is never attempted by a thread that does not hold
        // the lock.
        if (fragment.lock.isHeldByCurrentThread) fragment.lock.unlock()
    }
}
