/*
 * Decides each navigation. Returning false lets the WebView load http and https itself, and
 * returning true marks any other scheme as handled, whether or not an app opened it.
 */
package walker.app.web.client

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Loads http(s) links in the page's own WebView and hands other schemes (tel:, market: ...) to the system. */
class ActivityWebViewClient(private val activity: Activity) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url
        if (url.scheme == "http" || url.scheme == "https") return false
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())))
        } catch (e: ActivityNotFoundException) {
            // no app handles the scheme: the link does nothing
        }
        // True even when no app took the link, so the WebView never tries to load a non-web
        // scheme.
        return true
    }
}
