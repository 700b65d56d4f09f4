/*
 * Broadcast receiver that only writes a debug log line each time it is triggered; it starts no
 * work and keeps no state.
 */
package com.priroto.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class KeepAliveReceiver extends BroadcastReceiver {
    private final static String TAG = "AliveBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "KeepAliveReceiver onReceive");
    }
}
