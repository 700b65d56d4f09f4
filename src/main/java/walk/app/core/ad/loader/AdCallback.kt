/*
 * Receives a feed ad load's result: the ready AdView or a failure.
 */
package walk.app.core.ad.loader

/** What a feed/native ad load reports (AdManager2.loadAd). */
interface AdCallback {
    fun onSucceed(ad: AdView)

    fun onFailed(adPlacement: String, message: String)
}
