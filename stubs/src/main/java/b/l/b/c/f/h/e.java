/*
 * Stand-in for the pw ad SDK's web view client (obfuscated b.l.b.c.f.h.e): a plain WebViewClient.
 */
package b.l.b.c.f.h;

import android.webkit.WebViewClient;

public class e extends WebViewClient {
}
