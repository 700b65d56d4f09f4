/*
 * Receives a splash load's result: the ready SplashAd, or the placement and message of a failure.
 */
package shared.walker.core.ad.splash

/** What a splash ad load reports (SplashAdLoader.loadAd). onFailed answers whether the caller retries. */
abstract class SplashAdCallback {
    abstract fun onSucceed(ad: SplashAd)

    abstract fun onFailed(adPlacement: String, message: String): Boolean
}
