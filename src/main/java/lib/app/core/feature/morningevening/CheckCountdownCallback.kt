/*
 * Reloads the check-in page when its countdown ends, asking for type 2 if the page was entered as
 * 1002 and type 1 otherwise.
 */
package lib.app.core.feature.morningevening

import com.priroto.walkerpal.modules.morningevening.MorningEveningActivity

/** The countdown to the check-in window has run out: reloads the page, whose button can now check in. */
class CheckCountdownCallback(private val activity: MorningEveningActivity) : () -> Unit {
    override fun invoke() {
        MorningEveningActivity.requestSign(activity, if (activity.entryFlag == 1002) 2 else 1)
    }
}
