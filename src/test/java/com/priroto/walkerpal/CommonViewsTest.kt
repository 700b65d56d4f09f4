package com.priroto.walkerpal

import android.os.Looper
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.priroto.walkerpal.common.calendar.WeekCalendar
import com.priroto.walkerpal.common.calendar.fragment.WeekFragment
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonViewsTest {

    @Test
    fun weekCalendarMarksCheckedDaysSelectsADayAndPages() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.numOfPages, "3").build()
        val calendar = WeekCalendar(activity, attrs)
        activity.setContentView(calendar)
        val today = DateTime().withMillisOfDay(0)
        calendar.setCheckedDates(setOf(today.toString("yyyy-MM-dd")))
        shadowOf(Looper.getMainLooper()).idle()

        fun page() = activity.supportFragmentManager.fragments.first { it.isMenuVisible } as WeekFragment
        fun GridView.cell(date: DateTime) = getChildAt((page().adapter.dates.indexOfFirst { it.withMillisOfDay(0) == date }))
        val grid = page().gridView
        assertEquals(21, grid.count)
        val todayCell = grid.cell(today)
        assertEquals(today.dayOfMonth.toString(), todayCell.findViewById<TextView>(R.id.text_show).text)
        assertEquals("已打卡", todayCell.findViewById<TextView>(R.id.label_week).text)
        assertEquals("", grid.cell(today.minusDays(1)).findViewById<TextView>(R.id.label_week).text)

        val position = page().adapter.dates.indexOfFirst { it.withMillisOfDay(0) == today.minusDays(2) }
        grid.performItemClick(grid.getChildAt(position), position, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(today.minusDays(2), WeekFragment.selectedDate.withMillisOfDay(0))
        assertEquals(null, grid.cell(today).findViewById<TextView>(R.id.text_show).background)
        assertNotNull(grid.cell(today.minusDays(2)).findViewById<TextView>(R.id.text_show).background)

        val first = page().adapter.getDate(0)
        calendar.weekPager.currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(first.minusDays(7), page().adapter.getDate(0))
    }
}
