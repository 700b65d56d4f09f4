/*
 * Keeps a foreground service running while the coin widget exists and refreshes that widget every
 * three seconds from StepCoinStore. start checks the running flag. onCreate posts a foreground
 * notification on the keepalive channel, launches CancelWidgetNoticeService and schedules a Timer
 * whose task rebuilds the widget's RemoteViews. running becomes true only at the end of onCreate.
 * onDestroy cancels the timer and requests a new start while any widget instance remains.
 */
package com.priroto.walkerpal.widget

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.text.format.DateUtils
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.walker.core.common.DebugConfig
import base.app.core.step.StepCoinStore
import com.priroto.walkerpal.MainActivity
import com.welsatro.ad.R
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class UpdateWidgetService : Service() {


    companion object {

        /**
         * A plain process-wide var with no locking. Calls made before onCreate finishes still pass
         * the check, and the system delivers those to the existing instance rather than creating
         * another.
         */
        var running = false

        @JvmStatic
        fun start(context: Context) {

            if (DebugConfig.isDebug) {
                Log.i("UpdateWidgetService", "startUpdateWidgetService")
            }

            if (running) {
                return
            }

            val intent = Intent(context, UpdateWidgetService::class.java)
            // Starting with API 26, a foreground service start is required here. A start the
            // system refuses is caught and printed instead of crashing the caller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    ContextCompat.startForegroundService(context, intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                context.startService(intent)
            }

        }

    }

    /**
     * Binding is not supported, so any bindService call ends in this exception.
     */
    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()

        if (DebugConfig.isDebug) {
            Log.i("UpdateWidgetService", "onCreate")
        }

        val manager = getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        // Below API 26 no foreground notification is posted in this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = manager
                .getNotificationChannel("NOTIFICATION_CHANNEL_ID_KEEPALIVE_10001")
            // On first use, the channel is created at default importance with sound, vibration and
            // lights all off. Later creations find it already present and take the else branch.
            if (notificationChannel == null) {
                if (DebugConfig.isDebug) {
                    Log.i("UpdateWidgetService", "startForeground")
                }

                val builder: Notification.Builder = NotificationChannel(
                    "NOTIFICATION_CHANNEL_ID_KEEPALIVE_10001",
                    "常驻通知栏",
                    NotificationManager.IMPORTANCE_DEFAULT
                ).run {
                    setSound(null, null)
                    enableVibration(false)
                    enableLights(false)
                    manager.createNotificationChannel(this)
                    Notification.Builder(
                        applicationContext,
                        "NOTIFICATION_CHANNEL_ID_KEEPALIVE_10001"
                    )
                }

                startForeground(1025, builder.build())
            } else {
                manager.createNotificationChannel(manager
                    .getNotificationChannel(("NOTIFICATION_CHANNEL_ID_KEEPALIVE_10001"))
                )
                val builder = Notification.Builder(
                    applicationContext,
                    "NOTIFICATION_CHANNEL_ID_KEEPALIVE_10001"
                )
                startForeground(1025, builder.build())
            }

        }

        if (DebugConfig.isDebug) {
            Log.i("UpdateWidgetService", "VERSION.SDK_INT >= Build")
        }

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

        // CancelWidgetNoticeService posts under the same id 1025 and removes that notification
        // about one second later.
        val intent = Intent(this, CancelWidgetNoticeService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForegroundService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            startService(intent)
        }


        updateTimer = Timer()
        // The task runs on the Timer's own background thread, not the main thread.
        updateTask = object: TimerTask() {
            override fun run() {
                if (DebugConfig.isDebug) {
                    Log.i("UpdateWidgetService", "TimerTask")
                }

                val thisWidget = ComponentName(this@UpdateWidgetService, WalkCoinCollectWidget::class.java)
                val remoteViews = RemoteViews(
                    this@UpdateWidgetService.packageName,
                    2131427557
                )

                remoteViews.setTextViewText(
                    R.id.walk_gold_value,
                    StepCoinStore.coins().toString()
                )

                // The percentage is coins / 60 in integer division. For example, 3000 coins shows
                // 50%, 59 coins shows 0%, and 6000 or more shows 100%.
                remoteViews.setTextViewText(
                    R.id.tvGoldDes,
                    if (StepCoinStore.coins() >= 6000) "已完成 100%"
                    else "已完成 ${StepCoinStore.coins() / 60}%"
                )

                // The same quotient is clamped to 100, the bar's maximum. For example, 7200 coins
                // gives 120, which is drawn as 100.
                val progressValue = StepCoinStore.coins() / 60
                remoteViews.setProgressBar(
                    R.id.circleProgressBar,
                    100,
                    if (progressValue > 100) 100 else progressValue,
                    false
                )

                val configIntent = Intent(this@UpdateWidgetService, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }


                // A random request code below 100000 usually gives each tick a distinct
                // PendingIntent. FLAG_ONE_SHOT lets each PendingIntent launch only once.
                val pendingIntent = PendingIntent.getActivity(
                    this@UpdateWidgetService,
                    Random().nextInt(100000),
                    configIntent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )

                // All four click targets open MainActivity through the same PendingIntent.
                remoteViews.setOnClickPendingIntent(R.id.imageView, pendingIntent)
                remoteViews.setOnClickPendingIntent(R.id.tvGoldTitle, pendingIntent)
                remoteViews.setOnClickPendingIntent(2131231920, pendingIntent)
                remoteViews.setOnClickPendingIntent(R.id.tv_gold_icon, pendingIntent)

                // Updating by ComponentName pushes these views to every instance of the widget.
                AppWidgetManager.getInstance(this@UpdateWidgetService.applicationContext)
                    .updateAppWidget(thisWidget, remoteViews)
            }
        }

        // Runs immediately with delay 0, then repeats with a 3000 ms fixed delay between the end
        // of one run and the start of the next.
        updateTimer!!.schedule(
            updateTask,
            0,
            3 * DateUtils.SECOND_IN_MILLIS
        )

        running = true

    }

    /**
     * Both fields are assigned in onCreate, and onDestroy dereferences them with !!, so it relies
     * on onCreate having run.
     */
    private var updateTimer: Timer? = null
    private var updateTask: TimerTask? = null

    override fun onDestroy() {
        val isUseForegroundService = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        if (DebugConfig.isDebug) {
            Log.i("UpdateWidgetService", "onDestroy")
        }

        // not running
        running = false

        super.onDestroy()

        // stop foreground
        if (isUseForegroundService) {
            val notificationManager =
                getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager

            // Removes the notification posted under id 1025 by the foreground start.
            notificationManager.cancel(1025)
        }

        // Cancelling the Timer ends its thread. The fields are then cleared so the destroyed
        // instance holds no timer.
        updateTimer!!.cancel()
        updateTask!!.cancel()
        updateTimer = null
        updateTask = null

        if (DebugConfig.isDebug) {
            Log.i("UpdateWidgetService", "startUpdateWidgetService")
        }

        // A new start is requested after a destroy while a widget remains; once the last widget is
        // removed the service stays stopped.
        if (AppWidgetManager.getInstance(applicationContext)
                .getAppWidgetIds(ComponentName(applicationContext, WalkCoinCollectWidget::class.java)).isNotEmpty()) {

            // running was already cleared above, so a restarted instance runs onCreate and sets
            // the flag again.
            val intent = Intent(
                applicationContext,
                UpdateWidgetService::class.java
            )

            // Reuses the API level check taken at the top of onDestroy.
            if (isUseForegroundService) {
                try {
                    ContextCompat.startForegroundService(
                        applicationContext,
                        intent
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                applicationContext.startService(intent)
            }

        }

    }

}
