/*
 * Shows a loaded hot-start splash ad in the main activity's splash container and records views,
 * clicks and load failures as Umeng events. A dismissal, for any reason, and a failed load both
 * lead to the same close, which tears down the container and brings the bottom navigation back.
 */
package app.walker.core

import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.priroto.walkerpal.MainActivity
import com.priroto.walkerpal.R
import com.umeng.analytics.MobclickAgent
import shared.walker.core.ad.splash.AdShowListener
import shared.walker.core.ad.splash.SplashAd
import shared.walker.core.ad.splash.SplashAdCallback

/**
 * The hot-start splash ad over the main screen: it shows in the full-screen splash container; when it
 * ends (or fails to load) the container is emptied and hidden and the bottom tabs come back.
 */
class SplashListener(private val activity: MainActivity) : SplashAdCallback() {

    override fun onSucceed(ad: SplashAd) {
        ad.show(activity.findViewById(R.id.splashAdContainer), object : AdShowListener {
            override fun onAdDismissed(reason: AdShowListener.DismissReason, message: String) {
                close()
            }

            override fun onAdClicked() {
                MobclickAgent.onEvent(activity, "HomeSplashAd", "AdClicked")
            }

            override fun onAdViewed() {
                MobclickAgent.onEvent(activity, "HomeSplashAd", "AdViewed")
            }
        })
    }

    override fun onFailed(adPlacement: String, message: String): Boolean {
        MobclickAgent.onEvent(activity, "HomeSplashAd", "AdFailed")
        close()
        // Always false after closing, whatever the placement or message.
        return false
    }

    private fun close() {
        activity.findViewById<FrameLayout>(R.id.splashAdContainer).apply {
            // Removing the ad's views before hiding the container leaves it empty for the next
            // splash ad.
            removeAllViews()
            visibility = View.GONE
        }
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).visibility = View.VISIBLE
    }
}
