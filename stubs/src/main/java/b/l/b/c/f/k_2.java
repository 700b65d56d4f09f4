/*
 * Stand-in for the pw ad SDK's device helper (obfuscated b.l.b.c.f.k_2): screen size and installed apps.
 */
package b.l.b.c.f;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class k_2 {
    /** which 1: the screen's width in pixels, 2: its height. */
    public static int a(Context context, int which) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return which == 1 ? metrics.widthPixels : metrics.heightPixels;
    }

    /** Whether the package is installed. */
    public static boolean c(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
