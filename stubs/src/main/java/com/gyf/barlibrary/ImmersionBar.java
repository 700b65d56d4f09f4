/*
 * Stand-in for ImmersionBar 2.x (com.gyf.barlibrary, not served from Maven Central): sets the status bar
 * colour, its dark font and fitsSystemWindows on the activity's window, with the calls the app makes.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ImmersionBar {
    private final Activity activity;
    private boolean fitsSystemWindows;
    private boolean darkFont;
    private int statusBarColorRes;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        darkFont = dark;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColorRes = colorRes;
        return this;
    }

    public void init() {
        if (statusBarColorRes != 0) {
            // No SDK-level check is made before these window calls, while the library checks the
            // SDK level.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(statusBarColorRes, null));
        }
        View decor = activity.getWindow().getDecorView();
        if (darkFont) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (fitsSystemWindows) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }

    /**
     * Does nothing here, while the library's destroy releases the bar settings it keeps for the
     * activity.
     */
    public void destroy() {
    }
}
