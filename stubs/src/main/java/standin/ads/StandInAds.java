/*
 * The switch shared by the ad stand-ins (the ByteDance SDK here in stubs, and the app's own ad wrappers
 * in src/main/java, whose ad networks can't be reached here).
 *
 * failLoads: only tests set it. While it is true every ad load fails (feed, express, interstitial,
 * splash, full-screen and reward-video ads, and "has a valid ad" answers false), so that the code's
 * error branches can be reached. Reset it after the test.
 */
package standin.ads;

import android.os.Handler;
import android.os.Looper;

public class StandInAds {
    public static boolean failLoads = false;

    /** Ad callbacks arrive later on the main thread, as an ad network's do. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
