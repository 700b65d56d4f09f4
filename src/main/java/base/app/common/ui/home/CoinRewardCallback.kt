/*
 * Handles an interstitial load for the home fragment. A loaded ad is shown, and its views and
 * clicks are reported to Umeng. A failed load or render ends in a toast instead.
 */
package base.app.common.ui.home

import android.view.View
import android.widget.Toast
import app.walker.core.ad.interstitial.InterstitialAd
import app.walker.core.ad.interstitial.InterstitialAdListener
import app.walker.core.ad.interstitial.InterstitialShowListener
import com.priroto.walkerpal.modules.home.HomeFragment
import com.umeng.analytics.MobclickAgent

/** The interstitial of the home page's "keep going" button: it shows; without one, the encouragement toast. */
class CoinRewardCallback(private val owner: HomeFragment) : InterstitialAdListener {
    override fun onFailed(adPlacement: String, message: String) {
        // A fragment that is no longer attached has no activity, so nothing is shown.
        val activity = owner.activity ?: return
        Toast.makeText(activity, "多多运动赚金币", Toast.LENGTH_LONG).show()
    }

    override fun onSucceed(interstitialAd: InterstitialAd) {
        val activity = owner.activity ?: return
        interstitialAd.show(object : InterstitialShowListener {
            override fun onAdShow() {
                MobclickAgent.onEvent(activity, "HomeFragment", "KeepGoingAdViewed")
            }

            override fun onAdClicked() {
                MobclickAgent.onEvent(activity, "HomeFragment", "KeepGoingAdClicked")
            }

            override fun onRenderFail(view: View?, msg: String, code: Int) {
                // A render failure goes through onFailed, so the user sees the same toast as on a
                // failed load.
                onFailed("", msg)
            }

            override fun onAdDismiss() {}
        }, activity)
    }
}
