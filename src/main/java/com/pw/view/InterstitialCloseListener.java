/*
 * Forwards a tap on the close image to the activity's onClose, which reports the close and
 * finishes.
 */
package com.pw.view;

import android.view.View;

public class InterstitialCloseListener implements View.OnClickListener {
    public final InterstitialActivity activity;

    public InterstitialCloseListener(InterstitialActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.onClose();
    }
}
