/*
 * One object serves as both the load listener and, passed to show, the show listener. Each stage
 * from load to click is logged under the WithdrawInterstitial event with its own label.
 */
package lib.app.core.ui.withdraw

import android.app.Activity
import android.view.View
import app.walker.core.ad.interstitial.InterstitialAd
import app.walker.core.ad.interstitial.InterstitialAdListener
import app.walker.core.ad.interstitial.InterstitialShowListener
import com.umeng.analytics.MobclickAgent

/** The withdraw page's interstitial: shown on the page as soon as it is loaded. */
class InterstitialListener(private val activity: Activity) : InterstitialAdListener, InterstitialShowListener {
    override fun onSucceed(interstitialAd: InterstitialAd) {
        // A page that closed while the ad loaded gets no ad, so nothing is shown on a finishing
        // activity.
        if (!activity.isFinishing) interstitialAd.show(this, activity)
    }

    override fun onFailed(adPlacement: String, message: String) {
        MobclickAgent.onEvent(activity, "WithdrawInterstitial", "AdLoadFailed")
    }

    override fun onAdShow() {
        MobclickAgent.onEvent(activity, "WithdrawInterstitial", "AdViewed")
    }

    override fun onAdClicked() {
        MobclickAgent.onEvent(activity, "WithdrawInterstitial", "AdClicked")
    }

    override fun onRenderFail(view: View?, msg: String, code: Int) {
        MobclickAgent.onEvent(activity, "WithdrawInterstitial", "AdFailed")
    }

    /**
     * Dismissal is neither logged nor acted on.
     */
    override fun onAdDismiss() {}
}
