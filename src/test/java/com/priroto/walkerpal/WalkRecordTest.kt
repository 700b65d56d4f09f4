/*
 * Checks the walk-record page: its seven-day step chart, today's calorie, time and distance
 * totals, the tap that picks another day, and the two links it opens. Step history is seeded in
 * MMKV as "date/steps" strings and today's steps come from walk(). The fragment is hosted in a
 * bare AppCompatActivity, either added directly or through a pager that marks it visible before it
 * is attached.
 */
package com.priroto.walkerpal

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.priroto.walkerpal.common.FLAG_WEBVIEW_URL
import com.priroto.walkerpal.common.WebViewActivity
import com.priroto.walkerpal.modules.morningevening.MorningEveningActivity
import com.priroto.walkerpal.modules.walkrecord.WalkRecordFragment
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WalkRecordTest {

    @Before
    fun setUp() {
        // The bare read of server is evaluated only for its side effects, before the session is
        // reset.
        server
        resetSession()
    }

    @Test
    fun weekOfStepsInTheChartTodaysTotalsAndTheLinks() {
        val today = LocalDate.now()
        // Seeds days 2 to 6 back with steps of days × 1000, e.g. six days ago → 6000; yesterday
        // gets no entry.
        MMKV.defaultMMKV().encode("MMKV_KEY_STEP_DATA", (2..6).map { "${today.minusDays(it.toLong())}/${it * 1000}" }.toSet())
        walk(1000)
        signIn("13900000201")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow adds the fragment synchronously, so its views can be looked up on the next
        // line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, WalkRecordFragment()).commitNow()
        val page = host.window.decorView

        val chart = page.findViewById<LineChart>(R.id.lineChart)
        val steps = (chart.data.getDataSetByIndex(0) as LineDataSet).values.map { it.y.toInt() }
        // Oldest day first: index 0 is six days ago (6000), index 5 is yesterday with no entry
        // (0), and index 6 is today's 1000 from walk().
        assertEquals(listOf(6000, 5000, 4000, 3000, 2000, 0, 1000), steps)
        // The x value 6 is the last point, so its axis label is today's date formatted as
        // two-digit month and day.
        assertEquals("%02d-%02d".format(today.monthValue, today.dayOfMonth), chart.xAxis.valueFormatter.getAxisLabel(6f, chart.xAxis))
        fun totals() = listOf(R.id.calorieTextView, R.id.hourTextView, R.id.kilometreTextView).map { page.findViewById<TextView>(it).text }
        // Today's 1000 steps give 37.30 calories, ten minutes and 0.60 km.
        assertEquals(listOf("37.30", "00:10:00", "0.60"), totals())

        // a tap in the middle of the chart picks the middle day, 3000 steps
        val time = SystemClock.uptimeMillis()
        // A down and up at the same x and time form a tap. Half the width falls on index 3 of the
        // seven points, three days ago, with 3000 steps.
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, chart.width / 2f, 10f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, chart.width / 2f, 10f, 0))
        // Time and distance are three times today's figures (30 minutes, 1.80 km) for three times
        // the steps.
        assertEquals(listOf("111.89", "00:30:00", "1.80"), totals())
        // The ad container fills asynchronously, so its single child is awaited by polling.
        waitUntil { page.findViewById<FrameLayout>(R.id.adContainer).childCount == 1 }

        page.findViewById<View>(R.id.healthLayout).performClick()
        val web = shadowOf(host).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://news.qq.com/zt2020/page/feiyan.htm#/global", web.getStringExtra(FLAG_WEBVIEW_URL))
        page.findViewById<View>(R.id.eveningLayout).performClick()
        val evening = shadowOf(host).nextStartedActivity
        assertEquals(MorningEveningActivity::class.java.name, evening.component!!.className)
        // The evening link passes 1002 as its from-flag, which the opened activity receives as an
        // int extra.
        assertEquals(1002, evening.getIntExtra("FLAG_MORNING_EVENING_FROM", 0))
    }

    @Test
    fun aPageThatAPagerMarksVisibleBeforeItIsAddedLoadsWhenShown() {
        walk(1000)
        signIn("13900000202")
        val page = WalkRecordFragment()
        // showInAPager marks the page visible before it is added, the order the test's name
        // describes.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().showInAPager(page)
        // Both the view and the chart data are null-checked, since the view may not exist yet when
        // polling starts.
        waitUntil { page.view?.findViewById<LineChart>(R.id.lineChart)?.data != null }
        val steps = (page.requireView().findViewById<LineChart>(R.id.lineChart).data.getDataSetByIndex(0) as LineDataSet).values
        assertEquals(1000, steps.last().y.toInt())
    }
}
