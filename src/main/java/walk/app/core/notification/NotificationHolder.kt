/*
 * Sets up two notification channels, a daily alarm and an ongoing step notification. init creates
 * the channels and sets the alarm. enable and disable keep the on/off flag in a multi-process
 * MMKV, so every process reads the same value through isEnabled, and then post or cancel the
 * notification under one fixed id.
 */
package walk.app.core.notification

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.priroto.walkerpal.R
import com.priroto.walkerpal.SplashActivity
import com.priroto.walkerpal.WPApplication
import com.priroto.walkerpal.notifcation.AlarmNotificationReceiver
import com.tencent.mmkv.MMKV
import java.util.Calendar

/**
 * The app's notifications: their channels, the ongoing notification with today's steps (switched by
 * the me tab's "通知栏提醒" row) and the evening alarm that posts AlarmNotificationReceiver's reminder.
 */
object NotificationHolder {
    private const val ONGOING_NOTIFICATION_ID = 1000
    private const val MMKV_INTER_PROCESS_ENABLE_ONGOING_NOTIFICATION = "MMKV_INTER_PROCESS_ENABLE_ONGOING_NOTIFICATION"

    /** A notification channel, enabled unless the user turned it (or all the app's notifications) off. */
    class Channel(val id: String, private val name: String, private val importance: Int) {
        fun create() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels are made without sound. Creating an existing id again does not raise
                // its importance, so a new importance needs a new id.
                notificationManager.createNotificationChannel(
                    NotificationChannel(id, name, importance).apply { setSound(null, null) })
            }
        }

        fun isEnabled(): Boolean = notificationManager.areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                notificationManager.getNotificationChannel(id)?.importance != NotificationManager.IMPORTANCE_NONE)
    }

    val normalNotification = Channel("NOTIFICATION_CHANNEL_ID_NORMAL_1000", "消息通知", NotificationManager.IMPORTANCE_HIGH)

    private val ongoingNotification = Channel("NOTIFICATION_CHANNEL_ID_KEEPALIVE_10001", "常驻通知栏", NotificationManager.IMPORTANCE_DEFAULT)

    /**
     * Looked up from the application context on every access.
     */
    val notificationManager: NotificationManager
        get() = WPApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Creates the channels and sets the daily alarm (at 21:00, before bedtime) for the step-coin reminder. */
    fun init(context: Context) {
        normalNotification.create()
        ongoingNotification.create()
        // Today at 21:00:00, moved a day ahead once that time has passed. Called at 22:30 it gives
        // 21:00 the next day, and at 08:00 the same day.
        val time = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 21)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            if (timeInMillis < System.currentTimeMillis()) add(Calendar.DATE, 1)
        }
        // The same request code and intent on every call give one PendingIntent, so a repeated
        // init replaces the alarm instead of adding another.
        val alarm = PendingIntent.getBroadcast(context, 1001, Intent(context, AlarmNotificationReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .setInexactRepeating(AlarmManager.RTC_WAKEUP, time.timeInMillis, AlarmManager.INTERVAL_DAY, alarm)
    }

    private fun settings() = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)

    /** Whether the ongoing notification is switched on (kept across starts and processes). */
    fun isEnabled(): Boolean = settings().getBoolean(MMKV_INTER_PROCESS_ENABLE_ONGOING_NOTIFICATION, false)

    /** Switches the ongoing notification on and shows steps in it; a tap opens the splash. */
    fun enable(context: Context, steps: Int) {
        settings().encode(MMKV_INTER_PROCESS_ENABLE_ONGOING_NOTIFICATION, true)
        // SINGLE_TOP with CLEAR_TOP brings an existing splash forward instead of stacking a new
        // one. The extra is set to true for the splash to read.
        val intent = Intent(context, SplashActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("EXTRA_ONGOING_NOTIFICATION_CLICKED", true)
        val notification = NotificationCompat.Builder(context, ongoingNotification.id)
            .setSmallIcon(R.drawable.ic_notification_keepalive)
            .setContentTitle("今日步数")
            .setContentText("$steps 步")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(PendingIntent.getActivity(context, ONGOING_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        // Posting under the same id replaces the earlier notification, so calling enable again
        // updates the step count. setOnlyAlertOnce keeps those updates silent.
        notificationManager.notify(ONGOING_NOTIFICATION_ID, notification)
    }

    fun disable() {
        settings().encode(MMKV_INTER_PROCESS_ENABLE_ONGOING_NOTIFICATION, false)
        notificationManager.cancel(ONGOING_NOTIFICATION_ID)
    }
}
