package com.pw.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import b.l.b.c.a$g;
import b.l.b.c.a$j;
import b.l.b.c.f.h.e;
import b.l.b.c.f.k_2;
import b.l.b.d.a_2;
import b.l.b.d.b_2;
import b.l.b.d.c;

import java.util.Objects;

public class InterstitialActivity extends Activity {

    /**
     * Null after clearWebview; its getClickLocation value is passed along with every intercepted
     * action link.
     */
    private b.l.b.c.f.h.c mWebView;
    private RelativeLayout mRelativeLayout;

    /**
     * Read from the TEMPLATE extra and only null-checked; loadHtml and initFullScreen throw
     * uncaught, so onCreate fails when the extra is absent.
     */
    private c mTemplate;
    /**
     * Set from the DATA extra in init; b is used as both app name and title, c as description, e
     * as icon, f as package name and j as image URL.
     */
    private a_2 mInsBean;

    /**
     * SOURCE extra, 0 when absent, forwarded with each click.
     */
    private int mAdSource;
    private Context mContext;

    private static final String BLANK = "about:blank";
    public static final String HTML = "ins_html";
    public static final String SOURCE = "ins_source";
    public static final String URL = "ins_url";
    public static final String DATA = "ins_data";
    public static final String TEMPLATE = "ins_temp";

    /**
     * Passed with each click; on install the page switches to the open button (type 2), and after
     * download to install (type 1), both with keep false.
     */
    private b_2.b_3 mInsMngListener = new b_2.b_3() {
        public void onLandPageClose() {
        }

        public void onInstalled() {
            handlerPageEvent(2, "video://open", false);
        }

        public void onDownloadFinished() {
            handlerPageEvent(1, "video://install", false);
        }
    };

    public InterstitialActivity() {
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String jsEscape(Object value) {
        // String.valueOf turns a null field into the text "null", so the page receives 'null'
        // rather than an empty string.
        String text = String.valueOf(value);
        // Backslashes are doubled first so that the escapes added afterwards are not doubled
        // again; for example it's becomes it\'s.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Type codes used by callers: 0 download, 1 install, 2 open, 3 download for an installed app
     * that d reports as not a first open. keep is true only from onPageFinished.
     */
    private void handlerPageEvent(int type, String link, boolean keep) {
        try {
            String iconUrl = jsEscape(this.mInsBean.e);
            String imgUrl = this.mInsBean.j;

            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = "http://ads.example/static/adtemp/img/interstitial_bg.png";
            }

            a$g setting = a$j.c.a.c();
            String device = "portrait";

            // Landscape only when the first value is strictly greater; equal values give portrait.
            if (k_2.a(this, 1) > k_2.a(this, 2)) {
                device = "landscape";
            }

            Objects.requireNonNull(this.mTemplate);
            // The timeout number from setting.j is inserted without quotes or escaping, and
            // clickType is fixed at 1.
            String html = "javascript:getTmpInfo({icon:'" + iconUrl + "',imgUrl:'" + jsEscape(imgUrl) + "',device:'" + device
                    + "',appName:'" + jsEscape(this.mInsBean.b) + "',title:'" + jsEscape(this.mInsBean.b) + "',desc:'"
                    + jsEscape(this.mInsBean.c) + "',clickType:1,type:" + type + ",timeout:" + setting.j + ",link:'"
                    + jsEscape(link) + "',pkgName:'" + jsEscape(this.mInsBean.f) + "'})";

            if (!keep) {
                // Renames every occurrence of the text, so ",timeout:5" becomes ",timeouts:5", and
                // so does any bean text containing the word.
                html = html.replace("timeout", "timeouts");
            }

            // The WebView is null after clearWebview, so callbacks that arrive after onDestroy do
            // nothing; any other failure in this method is swallowed and the page keeps its state.
            if (this.mWebView != null) {
                this.mWebView.loadUrl(html);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * The HTML extra takes precedence and is loaded with a null base URL; with neither extra set,
     * nothing is loaded.
     */
    private void loadHtml() {
        Objects.requireNonNull(this.mTemplate);
        if (!TextUtils.isEmpty(getIntent().getStringExtra(HTML))) {
            this.mWebView.loadDataWithBaseURL(null, getIntent().getStringExtra(HTML), "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra(URL))) {
            this.mWebView.loadUrl(getIntent().getStringExtra(URL));
        }
    }

    final void onClose() {
        b_2.c.a.c(this.mContext, this.mInsBean);
        this.finish();
    }

    public void clearWebview() {
        try {
            if (this.mWebView != null) {
                // Detached before clearing, then pointed at about:blank (onPageFinished skips the
                // download event for that page) and destroyed.
                this.mRelativeLayout.removeView(this.mWebView);
                this.mWebView.clearHistory();
                this.mWebView.clearCache(true);
                this.mWebView.loadUrl(BLANK);
                this.mWebView.clearView();
                this.mWebView.destroy();
                // Cleared so that handlerPageEvent and a repeated call skip the destroyed view.
                this.mWebView = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Re-sends the page event with keep false, using the onPageFinished branches without its
     * empty-package and about:blank checks.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (k_2.c(this.mContext, this.mInsBean.f)) {
            boolean isFstOpen = b.l.b.b_2.c.a.d(this.mInsBean.f);
            if (isFstOpen) {
                handlerPageEvent(2, "video://open", false);
            } else {
                handlerPageEvent(3, "video://download", false);
            }
        } else {
            int state = b.l.b.c.f.d.c.f.a.b(this.mInsBean.f);

            if (state == 1) {
                handlerPageEvent(1, "video://install", false);
            } else {
                handlerPageEvent(0, "video://download", false);
            }

        }

    }

    /**
     * super finishes the activity; the back path reports through e instead of the c call used by
     * onClose.
     */
    public void onBackPressed() {
        super.onBackPressed();
        b_2.c.a.e(this.mInsBean);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Read before the window setup because initOrientation and initFullScreen null-check the
        // template.
        this.mTemplate = (c) getIntent().getSerializableExtra(TEMPLATE);
        this.mAdSource = getIntent().getIntExtra(SOURCE, 0);
        // The no-title feature has to be requested before any content is set, so it runs before
        // super.onCreate and setContentView.
        initTitle();
        initFullScreen();
        initOrientation();
        super.onCreate(savedInstanceState);
        this.mContext = this.getApplicationContext();
        this.mRelativeLayout = new RelativeLayout(this.mContext, null);
        // ARGB black with alpha 0x99 (153 of 255, about 60%) shows through the transparent
        // WebView.
        this.mRelativeLayout.setBackgroundColor(Color.parseColor("#99000000"));
        setContentView(this.mRelativeLayout);
        this.init(this.mContext);
        this.loadHtml();
        // Added after the WebView so that the RelativeLayout draws it on top of the full-size
        // page.
        this.initCloseView();
    }

    public void onDestroy() {
        super.onDestroy();
        this.clearWebview();
    }

    private void initOrientation() {
        // Only API 26 (Android 8.0) keeps the default orientation; other levels request landscape.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        Objects.requireNonNull(this.mTemplate);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Only enforces that the template is present.
     */
    private void initFullScreen() {
        Objects.requireNonNull(this.mTemplate);
    }

    /**
     * The icon sits at the top right, since no vertical rule is set; if anything fails, the
     * activity has no close button.
     */
    private void initCloseView() {
        try {
            Objects.requireNonNull(this.mTemplate);
            ImageView closeView = new ImageView(this);
            closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeView.setOnClickListener(new InterstitialCloseListener(this));
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.mRelativeLayout.addView(closeView, closeParams);
        } catch (Throwable ignored) {
        }
    }

    private void initTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void init(Context context) {
        try {
            this.mInsBean = (a_2) this.getIntent().getSerializableExtra(DATA);
            this.mWebView = new b.l.b.c.f.h.c(context);
            // Transparent so that the layout's dimmed background shows behind the page.
            this.mWebView.setBackgroundColor(Color.TRANSPARENT);
            this.mWebView.setWebViewClient(new e() {
                // Always sends keep true, so the timeout key stays unrenamed; the about:blank
                // check stops clearWebview's blank page from sending the download event.
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    boolean isInstalled = k_2.c(mContext, mInsBean.f);
                    if (isInstalled) {
                        boolean isFstOpen = b.l.b.b_2.c.a.d(mInsBean.f);
                        if (isFstOpen) {
                            handlerPageEvent(2, "video://open", true);
                        } else {
                            handlerPageEvent(3, "video://download", true);
                        }
                    } else {
                        int state = b.l.b.c.f.d.c.f.a.b(mInsBean.f);
                        if (state == 1) {
                            handlerPageEvent(1, "video://install", true);
                        } else {
                            if (TextUtils.isEmpty(mInsBean.f)) {
                                handlerPageEvent(2, "video://open", true);
                            } else {
                                if (!url.equals(BLANK)) {
                                    handlerPageEvent(0, "video://download", true);
                                }
                            }
                        }
                    }

                }

                // Matching is by prefix; download, install and open make the same call, and the
                // listener then moves the page to the next state. Other URLs fall through to the
                // default handling.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        if (url.startsWith("video://close")) {
                            onClose();
                            return true;
                        }

                        if (url.startsWith("video://download")) {
                            b_2.c.a.d(mContext, mInsBean, mAdSource, mWebView.getClickLocation(), mInsMngListener);
                            return true;
                        }

                        if (url.startsWith("video://install")) {
                            b_2.c.a.d(mContext, mInsBean, mAdSource, mWebView.getClickLocation(), mInsMngListener);
                            return true;
                        }

                        if (url.startsWith("video://open")) {
                            b_2.c.a.d(mContext, mInsBean, mAdSource, mWebView.getClickLocation(), mInsMngListener);
                            return true;
                        }
                    } catch (Throwable ignored) {
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.mRelativeLayout.addView(this.mWebView, layoutParams);
        } catch (Throwable ignored) {
        }
    }

}
