/*
 * Starts the step-counting service as a foreground service whenever this receiver gets a
 * broadcast, adding a true boolean boot extra to the start intent.
 */
package com.priroto.stepcounter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.today.step.lib.TodayStepService;

public class TodayStepBootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Catching here keeps a failed service start from escaping onReceive and crashing the app
        // process; the error is only printed.
        try {
            Intent serviceIntent = new Intent(context, TodayStepService.class);
            serviceIntent.putExtra("intent_name_boot", true);
            ContextCompat.startForegroundService(context, serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
