/*
 * Called by FullScreenVideoManager.load: onFailed alone, or viewed, complete, then close.
 */
package app.walker.core.ad.fullscreen

/** What a full-screen video reports (FullScreenVideoManager.load). */
interface FullScreenVideoListener {
    fun onVideoComplete()

    fun onFailed(message: String)

    fun onAdViewed()

    fun onAdClicked()

    fun onAdClose()
}
