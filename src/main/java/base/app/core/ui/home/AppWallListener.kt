/*
 * Extends WallCallback for the home page. After the wall closes, the fragment shows the wall
 * reward, but only while its view still exists.
 */
package base.app.core.ui.home

import com.priroto.walkerpal.modules.home.HomeFragment
import lib.app.core.ui.withdraw.WallCallback

/** The app wall opened from the home page: its rewards are counted, and paid out when it closes. */
class AppWallListener(private val fragment: HomeFragment, from: String) :
    WallCallback(fragment.requireActivity(), from) {

    override fun onWallClose() {
        super.onWallClose()
        if (fragment.view != null) fragment.showWallReward()
    }
}
