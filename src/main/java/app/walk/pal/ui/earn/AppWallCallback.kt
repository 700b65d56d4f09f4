/*
 * Extends the wall callback built from the fragment's activity. After the base close handling, it
 * refreshes the install and check-in counts, but only while the fragment still has a view.
 */
package app.walk.pal.ui.earn

import com.priroto.walkerpal.modules.earncoin.CheckinCountRefresh
import com.priroto.walkerpal.modules.earncoin.EarnCoinFragment
import com.priroto.walkerpal.modules.earncoin.InstallCountRefresh
import lib.app.core.ui.withdraw.WallCallback

/** The app wall opened from the earn-coin tab: its rewards are counted, and paid out when it closes. */
class AppWallCallback(private val fragment: EarnCoinFragment, from: String) :
    WallCallback(fragment.requireActivity(), from) {

    override fun onWallClose() {
        super.onWallClose()
        if (fragment.view == null) return
        InstallCountRefresh(fragment).invoke()
        CheckinCountRefresh(fragment).invoke()
    }
}
