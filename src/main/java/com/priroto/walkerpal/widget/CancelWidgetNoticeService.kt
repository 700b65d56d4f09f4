/*
 * Briefly enters the foreground with a silent custom-layout notification, then a background thread
 * removes it after one second and stops the service. It uses the same notification id 1025 and
 * keepalive channel as UpdateWidgetService, which starts it.
 */
package com.priroto.walkerpal.widget

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.walker.core.common.DebugConfig

/**
 * 以一条空通知短暂转为前台服务，一秒后移除该通知并停止自身。
 */
class CancelWidgetNoticeService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val contentView: RemoteViews =
            RemoteViews(packageName, 2131427432)

        val builder = NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID_KEEPALIVE_10001")

        builder.setCustomContentView(contentView)
            .setOngoing(false)
            .setSmallIcon(2131165471)
            .setTicker("").setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setWhen(System.currentTimeMillis())
            .setDefaults(8)
            .setVibrate(longArrayOf(0))
            .setSound(null)

        // UpdateWidgetService launches this service with startForegroundService on API 26 and
        // above, which obliges the service to call startForeground promptly.
        startForeground(1025, builder.build())

        if (DebugConfig.isDebug) {
            Log.i("CancelWidgetNoticeService", "CancelWidgetNoticeService startForeground")
        }

        // The sleep runs off the main thread, so onStartCommand returns at once.
        // stopForeground(true) already removes the notification, and the cancel then clears
        // anything still posted under id 1025.
        Thread {
            SystemClock.sleep(1000)
            // close
            stopForeground(true)
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(1025)
            stopSelf()
        }.start()

        return super.onStartCommand(intent, flags, startId)

    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
