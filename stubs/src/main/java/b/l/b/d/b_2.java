/*
 * Stand-in for the pw ad SDK's interstitial manager (obfuscated b.l.b.d.b_2); c.a is its one instance.
 * Reports go to the Android log; a click on the ad opens its app when installed (the stand-in downloads
 * nothing).
 */
package b.l.b.d;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;

public class b_2 {
    private static final String TAG = "pw";

    public static class c {
        public static final b_2 a = new b_2();
    }

    public interface b_3 {
        void onLandPageClose();

        void onInstalled();

        void onDownloadFinished();
    }

    /** The ad was closed. */
    public void c(Context context, a_2 ad) {
        Log.d(TAG, "interstitial closed: " + ad.b);
    }

    /** The ad was left with Back. */
    public void e(a_2 ad) {
        Log.d(TAG, "interstitial back: " + ad.b);
    }

    /** A download, install or open click on the ad at the given point. */
    public void d(Context context, a_2 ad, int adSource, Point clickLocation, b_3 listener) {
        Log.d(TAG, "interstitial click at " + clickLocation + ": " + ad.f);
        Intent launch = ad.f == null ? null : context.getPackageManager().getLaunchIntentForPackage(ad.f);
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
