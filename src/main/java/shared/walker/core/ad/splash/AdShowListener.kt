/*
 * Callbacks from a shown splash ad. A dismissal says whether it was skipped or timed out.
 */
package shared.walker.core.ad.splash

/** What a shown splash ad reports (SplashAd.show). */
interface AdShowListener {
    fun onAdDismissed(reason: DismissReason, message: String)

    fun onAdClicked()

    fun onAdViewed()

    enum class DismissReason { SKIPPED, TIME_OVER }
}
