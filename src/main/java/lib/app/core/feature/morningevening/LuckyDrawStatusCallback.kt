/*
 * Decides whether the check-in activity is open, then always loads the page. The not-open layer is
 * updated from isOpen before the check-in data is requested, so isOpen must be set first.
 */
package lib.app.core.feature.morningevening

import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.morningevening.MorningEveningActivity
import org.json.JSONObject

/**
 * Whether the check-in activity is on (onoff 1): shows or hides the page's not-open layer, then loads
 * the page's check-in data.
 */
class LuckyDrawStatusCallback(private val activity: MorningEveningActivity, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        // Data that is not a JSON object, or that lacks onoff, counts as closed.
        activity.isOpen = (data as? JSONObject)?.optInt("onoff") == 1
        loadPage()
    }

    override fun onError(error: String, errno: Int) {
        super.onError(error, errno)
        // A failed status call shows the page as closed rather than leaving it unloaded.
        activity.isOpen = false
        loadPage()
    }

    private fun loadPage() {
        MorningEveningActivity.updateNotOpenLayer(activity)
        MorningEveningActivity.requestSign(activity, if (activity.entryFlag == 1002) 2 else 1)
    }
}
