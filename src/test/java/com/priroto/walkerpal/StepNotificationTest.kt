/*
 * Tests of the step notification, the daily step store, the evening reminder alarm and the boot
 * receiver. setUp walks 2345 steps, so every test starts from that count. walk sets the sensor
 * value and advances the looper until the app polls it. Posted notifications are read from the
 * NotificationManager shadow by ID, with 1000 for the ongoing one and 1001 for the reminder.
 * Exchange state is written through the inter-process MMKV keys that StepCoinStore reads.
 */
package com.priroto.walkerpal

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.text.format.DateUtils
import android.widget.FrameLayout
import android.widget.TextView
import base.app.core.step.StepCoinStore
import base.app.core.step.StepsRefreshedEvent
import com.tencent.mmkv.MMKV
import com.today.step.lib.TodayStepService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import walk.app.core.notification.NotificationHolder

@RunWith(RobolectricTestRunner::class)
class StepNotificationTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use fetches the shadow of the current notification manager.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val interProcess get() = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)

    @Before
    fun setUp() {
        walk(2345)
    }

    /** Whether a tap opens the splash with the extra (through an immutable PendingIntent, as targets 31+ need). */
    private fun Notification.opens(extra: String) = shadowOf(contentIntent).isImmutable &&
        shadowOf(contentIntent).savedIntent.let {
            // The tap must target SplashActivity by class name and carry the given boolean extra
            // set to true.
            it.component!!.className == "com.priroto.walkerpal.SplashActivity" && it.getBooleanExtra(extra, false)
        }

    @Test
    fun ongoingNotificationShowsTheStepsAndIsSwitched() {
        assertFalse(NotificationHolder.isEnabled())
        // enable posts notification 1000 at once, using today's count from the store.
        NotificationHolder.enable(app, StepCoinStore.todaySteps())
        assertTrue(NotificationHolder.isEnabled())
        val shown = notifications.getNotification(1000)
        assertEquals("2345 步", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(shown.opens("EXTRA_ONGOING_NOTIFICATION_CLICKED"))

        // A new step count replaces the text of the same notification 1000.
        walk(3000)
        assertEquals("3000 步", notifications.getNotification(1000).extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        NotificationHolder.disable()
        assertFalse(NotificationHolder.isEnabled())
        // Once disabled, further steps must not post the notification again.
        walk(4000)
        assertNull(notifications.getNotification(1000))
    }

    @Test
    fun stepStoreKeepsEachDayAndWhatIsLeftToExchange() {
        val events = mutableListOf<StepsRefreshedEvent>()
        val subscriber = object {
            @Subscribe
            fun onSteps(event: StepsRefreshedEvent) {
                events.add(event)
            }
        }
        EventBus.getDefault().register(subscriber)
        walk(5000)
        // Walking the same 5000 a second time posts no event: the store emits only when the count
        // changes.
        walk(5000)
        EventBus.getDefault().unregister(subscriber)
        assertEquals(1, events.size)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // Daily records are keyed by the date in yyyy-MM-dd format under the default locale.
        assertEquals(5000, StepCoinStore.getDailyRecords()[today])
        // 5000 steps give 500 coins.
        assertEquals(500, StepCoinStore.coins())

        assertEquals(5000, StepCoinStore.exchangeableSteps())
        interProcess.encode("MMKV_INTER_PROCESS_TODAY_LAST_GET_COINS_STEPS", 3000)
        interProcess.encode("MMKV_INTER_PROCESS_TODAY_LAST_GET_COINS_TIME", System.currentTimeMillis())
        // An exchange of 3000 steps earlier today leaves 5000 − 3000 = 2000.
        assertEquals(2000, StepCoinStore.exchangeableSteps())
        // An exchange stamped a day ago no longer counts, so all 5000 are exchangeable again.
        interProcess.encode("MMKV_INTER_PROCESS_TODAY_LAST_GET_COINS_TIME", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)
        assertEquals(5000, StepCoinStore.exchangeableSteps())
    }

    @Test
    fun eveningAlarmPostsTheReminderThatOpensTheSplash() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The alarm already exists once the app has started, and the !! fails the test if it does
        // not.
        val alarm = alarms.peekNextScheduledAlarm()!!
        // Fires at 21 o'clock local time and repeats daily.
        assertEquals(21, Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }.get(Calendar.HOUR_OF_DAY))
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)

        alarms.fireAlarm(alarm)
        // Idling runs the broadcast receiver that the alarm triggers.
        shadowOf(Looper.getMainLooper()).idle()
        val shown = notifications.getNotification(1001)
        // The reminder uses custom RemoteViews, so they are inflated into a throwaway FrameLayout
        // to read their texts.
        val view = shown.contentView.apply(app, FrameLayout(app))
        assertEquals("今日步数金币已到账", view.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("睡前记得领取哦，过期作废！", view.findViewById<TextView>(R.id.desc).text.toString())
        assertTrue(shown.opens("EXTRA_ALARM_NOTIFICATION_CLICKED"))
        assertTrue(interProcess.contains("MMKV_INTER_PROCESS_LAST_SEND_NORMAL_NOTIFICATION_TIME"))

        // Clears the first reminder so that only a post from the second alarm could make 1001
        // appear.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        notifications.setNotificationsEnabled(false)
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(notifications.getNotification(1001))
    }

    @Test
    fun bootStartsTheStepService() {
        // Clears earlier starts so nextStartedService is the one caused by the boot broadcast.
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        val start = shadowOf(app).nextStartedService
        assertEquals(TodayStepService::class.java.name, start.component!!.className)
        assertTrue(start.getBooleanExtra("intent_name_boot", false))
    }
}
