/*
 * Stand-in for the pw ad SDK's app-wall settings (com.pw.us.Setting; the SDK is not served): what the app
 * hands the wall, that is the activity, the wall's type and id, its listener and the coins it offers.
 */
package com.pw.us;

import android.app.Activity;

public class Setting {
    /** The app wall's events. */
    public interface Listener {
        /** An app from the wall was installed. */
        void onInstallReward();

        /** An app from the wall was opened again (checked in). */
        void onCheckinReward();

        void onWallClose();
    }

    public final Activity activity;
    public final int type;
    public final String appWallId;
    public final Listener listener;
    public int appWallOpenCoin;

    public Setting(Activity activity, int type, String appWallId, Listener listener) {
        this.activity = activity;
        this.type = type;
        this.appWallId = appWallId;
        this.listener = listener;
    }

    public void setAppWallOpenCoin(int coins) {
        appWallOpenCoin = coins;
    }
}
