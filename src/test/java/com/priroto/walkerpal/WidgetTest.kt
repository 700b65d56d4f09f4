/*
 * Tests the home-screen coin widget, its update service and the service that clears the widget's
 * notice. A shadow of AppWidgetManager lets provider-wide updates reach the widgets Robolectric
 * creates. Each test then reads the widget's current views back through the shadow.
 * UpdateWidgetService re-applies the views from its own timer thread, so values are awaited by
 * polling. The service's start and stop intents are checked through the application shadow's
 * started and stopped service queues.
 */
package com.priroto.walkerpal

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.RemoteViews
import android.widget.TextView
import com.priroto.walkerpal.widget.CancelWidgetNoticeService
import com.priroto.walkerpal.widget.UpdateWidgetService
import com.priroto.walkerpal.widget.WalkCoinCollectWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAppWidgetManager

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WidgetTest.Launcher::class])
class WidgetTest {

    /** Robolectric drops updates sent by provider name; a launcher applies them to each of its widgets. */
    @Implements(AppWidgetManager::class)
    class Launcher : ShadowAppWidgetManager() {
        /**
         * Resolves the provider to all of its widget ids and sends the same views to each through
         * the id-array overload, which the stock shadow does apply.
         */
        @Implementation
        protected fun updateAppWidget(provider: ComponentName, views: RemoteViews) =
            updateAppWidget(getAppWidgetIds(provider), views)
    }

    private val app = RuntimeEnvironment.getApplication()
    private val widgets: Launcher get() = Shadow.extract(AppWidgetManager.getInstance(app))

    @Before
    fun setUp() {
        // The widget figures below follow from these steps: 4321 → "432" coins and 7%, and later
        // 7200 → "720" and 12%, a tenth of the steps rounded down.
        walk(4321)
        // Clears services queued before the test, so nextStartedService returns only those the
        // test itself causes.
        shadowOf(app).clearStartedServices()
    }

    private fun text(widget: Int, id: Int) = widgets.getViewFor(widget).findViewById<TextView>(id).text.toString()

    @Test
    fun widgetShowsTodaysCoinsAndOpensTheApp() {
        // Creating the widget makes the provider start UpdateWidgetService, whose intent is the
        // next started service.
        val widget = widgets.createWidget(WalkCoinCollectWidget::class.java, R.layout.widget_walk_coin)
        val start = shadowOf(app).nextStartedService
        assertEquals(UpdateWidgetService::class.java.name, start.component!!.className)
        // The service is built from the intent the widget sent, then only created; the test never
        // calls startCommand.
        val service = Robolectric.buildService(UpdateWidgetService::class.java, start).create()

        // The timer thread re-applies the views in place: wait for the bar, which it sets last.
        waitUntil { widgets.getViewFor(widget).findViewById<ProgressBar>(R.id.circleProgressBar).progress == 7 }
        assertEquals("432", text(widget, R.id.walk_gold_value))
        assertEquals("已完成 7%", text(widget, R.id.tvGoldDes))
        // The service's timer thread re-applies the widget's views every 3 s: click the views shown now.
        var opened: Intent? = null
        waitUntil {
            widgets.getViewFor(widget).findViewById<View>(R.id.tv_gold_icon).performClick()
            opened = shadowOf(app).nextStartedActivity
            opened != null
        }
        assertEquals(MainActivity::class.java.name, opened!!.component!!.className)
        service.destroy()
    }

    @Test
    fun updateServiceRefreshesTheWidgetAndRestartsWhileOneRemains() {
        val widget = widgets.createWidget(WalkCoinCollectWidget::class.java, R.layout.widget_walk_coin)
        val service = Robolectric.buildService(UpdateWidgetService::class.java).create()
        // Creating the update service starts CancelWidgetNoticeService, the last entry in the
        // started-service list.
        assertEquals(CancelWidgetNoticeService::class.java.name, shadowOf(app).allStartedServices.last().component!!.className)
        waitUntil { text(widget, R.id.walk_gold_value) == "432" }

        walk(7200)
        // Both texts are awaited together, since the timer thread may have applied one value but
        // not yet the other.
        waitUntil { text(widget, R.id.walk_gold_value) == "720" && text(widget, R.id.tvGoldDes) == "已完成 12%" }

        // Clearing first means the next started service can only be the one the destroy path
        // starts.
        shadowOf(app).clearStartedServices()
        service.destroy()
        // A widget still exists, so destroying the update service starts it again.
        assertEquals(UpdateWidgetService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun removingTheLastWidgetStopsTheUpdateServiceForGood() {
        val service = Robolectric.buildService(UpdateWidgetService::class.java).create()
        shadowOf(app).clearStartedServices()
        // The disabled broadcast, sent when the last widget goes, is delivered straight to the
        // provider, which stops the update service.
        WalkCoinCollectWidget().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        assertEquals(UpdateWidgetService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        // This test created no widget, so destroying the service starts nothing afterwards.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun cancelNoticeServiceRemovesTheNotice() {
        // startCommand(0, 1) delivers a start with no flags and start id 1, the path that puts the
        // service in the foreground.
        val service = Robolectric.buildService(CancelWidgetNoticeService::class.java).create().startCommand(0, 1).get()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The service runs in the foreground under notification id 1025 before it stops itself.
        assertEquals(1025, shadowOf(service).lastForegroundNotificationId)
        waitUntil { shadowOf(service).isStoppedBySelf }
        // Once the service has stopped itself, no notification with that id remains.
        assertNull(notifications.getNotification(1025))
    }
}
