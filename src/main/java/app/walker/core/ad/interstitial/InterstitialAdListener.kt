/*
 * Exactly one of these is called per showAd request: a failure or a ready ad.
 */
package app.walker.core.ad.interstitial

/** What an interstitial request reports (AdManager.showAd). */
interface InterstitialAdListener {
    fun onFailed(adPlacement: String, message: String)

    fun onSucceed(interstitialAd: InterstitialAd)
}
