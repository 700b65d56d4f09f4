/*
 * Shows a web page in a WebView under a toolbar whose navigation button closes the screen.
 * onCreate reads the URL and title from the launching intent and shows the title or a fixed
 * fallback. Only when the URL is non-empty does it configure the WebView and start loading.
 * onDestroy then stops and destroys that same view.
 */
package com.priroto.walkerpal.common

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import kotlinx.android.synthetic.main.activity_webview.*
import walker.app.web.client.ActivityWebChromeClient
import walker.app.web.client.ActivityWebViewClient

/** Intent extras of WebViewActivity: the page to load and the toolbar title. */
const val FLAG_WEBVIEW_URL = "FLAG_WEBVIEW_URL"
const val FLAG_WEBVIEW_TITLE = "FLAG_WEBVIEW_TITLE"

class WebViewActivity : BaseActivity() {
    lateinit var mTitle:String
    lateinit var mUrl:String
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        setSupportActionBar(toolbar)

        // The built-in action bar title is hidden, so the page title appears only in toolbarTitle.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }

        if(intent!=null){
            // Missing extras become empty strings, so both lateinit fields are set whenever an
            // intent exists.
            mUrl = intent.getStringExtra(FLAG_WEBVIEW_URL) ?: ""
            mTitle = intent.getStringExtra(FLAG_WEBVIEW_TITLE) ?: ""
            if (!TextUtils.isEmpty(mTitle)){
                toolbarTitle.text = mTitle
            }else{
                toolbarTitle.text = "网页"
            }
            // With an empty URL the WebView keeps its default settings and stays blank.
            if(!TextUtils.isEmpty(mUrl)){
                val settings = activityWebview.settings
                settings.cacheMode = WebSettings.LOAD_DEFAULT
                settings.javaScriptEnabled = true
                settings.setSupportZoom(true)
                activityWebview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
                activityWebview.setOnCreateContextMenuListener(this)
                activityWebview.webViewClient = ActivityWebViewClient(this)
                activityWebview.webChromeClient = ActivityWebChromeClient(this)
                activityWebview.loadUrl(mUrl)
            }

        }
    }

    override fun onDestroy() {
        // Loading is halted before the view is destroyed, and both happen before the superclass
        // teardown.
        activityWebview.stopLoading()
        activityWebview.destroy()
        super.onDestroy()
    }
}
