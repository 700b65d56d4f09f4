/*
 * InterstitialAd.show calls only onAdShow and then onAdDismiss of these.
 */
package app.walker.core.ad.interstitial

import android.view.View

/** What a shown interstitial reports (InterstitialAd.show). */
interface InterstitialShowListener {
    fun onAdShow()

    fun onAdClicked()

    fun onRenderFail(view: View?, msg: String, code: Int)

    fun onAdDismiss()
}
