/*
 * Callbacks from an ad placed in a container: viewed, clicked or failed.
 */
package walk.app.core.ad.loader

/** What an ad shown in a container reports (AdView.show, the express AdManager.loadAd). */
interface AdViewCallback {
    fun onAdViewed()

    fun onAdClicked()

    fun onAdFailed(message: String)
}
