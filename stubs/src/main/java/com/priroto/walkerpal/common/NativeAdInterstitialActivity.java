/*
 * TEMPORARY placeholder for the app's own screen com.priroto.walkerpal.common.NativeAdInterstitialActivity
 * (issue 7), which is not in the build yet: the tiger machine page names it as the screen it opens when a
 * full-screen video fails. Until then that opens nothing. Delete this file when
 * src/main/java/com/priroto/walkerpal/common/NativeAdInterstitialActivity.kt comes into the build.
 */
package com.priroto.walkerpal.common;

import android.content.Context;

public class NativeAdInterstitialActivity extends android.app.Activity {
    public static void startWithTypes(Context activity, int fromType, int showType) {
    }
}
