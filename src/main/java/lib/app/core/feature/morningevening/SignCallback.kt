/*
 * Hands the page's check-in data to bindData together with the type this request was made with.
 * Errors go through ApiCallback's own onError.
 */
package lib.app.core.feature.morningevening

import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.morningevening.MorningEveningActivity

/** The page's check-in data (sign or signOffline): binds it to the page. */
class SignCallback(private val activity: MorningEveningActivity, private val type: Int, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        MorningEveningActivity.bindData(activity, data, type)
    }
}
