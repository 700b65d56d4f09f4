/*
 * Routes an interstitial request's outcome to the tiger machine fragment: a loaded ad is handed
 * over to be shown, and any failure, whatever its message, falls back to a full-screen video.
 */
package app.walker.core.modules.tiger

import app.walker.core.ad.interstitial.InterstitialAd
import app.walker.core.ad.interstitial.InterstitialAdListener
import com.priroto.walkerpal.modules.tigermachine.TigerMachineFragment

/** The done-page interstitial: shown when one comes, else a full-screen video in its place. */
class TTInterstitialCallback(private val fragment: TigerMachineFragment) : InterstitialAdListener {
    override fun onSucceed(interstitialAd: InterstitialAd) {
        fragment.showInterstitialAd(interstitialAd)
    }

    override fun onFailed(adPlacement: String, message: String) {
        fragment.showFullScreenVideoAd()
    }
}
