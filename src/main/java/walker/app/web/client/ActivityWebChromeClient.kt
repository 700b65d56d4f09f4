package walker.app.web.client

import android.app.Activity
import android.webkit.WebChromeClient

/** The page's chrome client: with one set, the page's JavaScript dialogs show as the system's. */
class ActivityWebChromeClient(private val activity: Activity) : WebChromeClient()
