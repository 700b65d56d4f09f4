/*
 * Decides what follows a coin reward. currentPageType always answers DONE_PAGE and
 * showInterstitialAd does nothing, so no page follows.
 */
package base.app.core.common

import android.app.Activity

/**
 * Stand-in for the app's choice of what follows a coin reward, a done-page interstitial or the app
 * wall (the ad networks can't be reached here): always the interstitial, which shows and is dismissed
 * at once, so nothing follows it.
 */
object InterstitialManager {
    enum class PageType { DONE_PAGE, WALL_PAGE }

    fun currentPageType(): PageType = PageType.DONE_PAGE

    fun showInterstitialAd(activity: Activity?) {}
}
