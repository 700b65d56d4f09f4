/*
 * Stand-in for the TodayStepCounter library's step service (com.today.step.lib, not on Maven Central):
 * the device's step sensor. Today's step count is the setting "todaystep.steps" (a system property, 0
 * when unset), which tests and the start command set. Bound, it serves the count through
 * ISportStepInterface; started in the foreground (as at boot), it shows the count in its own
 * notification, as the library does.
 */
package com.today.step.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class TodayStepService extends Service {
    private static final int NOTIFICATION_ID = 1100;
    private static final String CHANNEL_ID = "TodayStepService";

    private final ISportStepInterface.Stub binder = new ISportStepInterface.Stub() {
        @Override
        public int getCurrentTimeSportStep() {
            return steps();
        }
    };

    private static int steps() {
        return Integer.getInteger("todaystep.steps", 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "TodayStep", NotificationManager.IMPORTANCE_MIN));
            startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentText(steps() + " 步")
                    .build());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
