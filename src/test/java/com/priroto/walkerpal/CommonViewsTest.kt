package com.priroto.walkerpal

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.walker.core.common.UserSession
import com.priroto.walkerpal.common.FLAG_WEBVIEW_TITLE
import com.priroto.walkerpal.common.FLAG_WEBVIEW_URL
import com.priroto.walkerpal.common.NativeAdGetCoinAlert
import com.priroto.walkerpal.common.WebViewActivity
import com.priroto.walkerpal.common.calendar.WeekCalendar
import com.priroto.walkerpal.common.calendar.fragment.WeekFragment
import com.priroto.walkerpal.common.view.CommonChooseAlert
import com.priroto.walkerpal.common.view.SimpleAlert
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonViewsTest {

    private fun host() = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

    @Test
    fun simpleAlertButtonsRunTheirCallbacksAndDismiss() {
        val calls = mutableListOf<String>()
        val alert = SimpleAlert(host(), "需要登录", "登录", "取消").apply {
            confirmCallback = { calls.add("confirm") }
            cancelCallback = { calls.add("cancel") }
            show()
        }
        assertEquals("需要登录", alert.findViewById<TextView>(R.id.title)!!.text)
        alert.findViewById<View>(R.id.ok)!!.performClick()
        assertFalse(alert.isShowing)
        alert.show()
        alert.findViewById<View>(R.id.cancel)!!.performClick()
        assertEquals(listOf("confirm", "cancel"), calls)

        val upgrade = SimpleAlert(host(), "您当前版本过低", "立即升级", null).apply {
            dismissOnClick = false
            confirmCallback = { calls.add("upgrade") }
            show()
        }
        assertEquals(View.GONE, upgrade.findViewById<View>(R.id.cancel)!!.visibility)
        upgrade.findViewById<View>(R.id.ok)!!.performClick()
        assertTrue(upgrade.isShowing)
        assertEquals("upgrade", calls.last())
    }

    @Test
    fun chooseAlertRunsEnsureCancelOrClose() {
        val calls = mutableListOf<String>()
        for (button in listOf(R.id.ensureBtn, R.id.cancelBtn, R.id.closeImageView)) {
            val alert = CommonChooseAlert(host(), "开启日历提醒", "签到金币不错过", "取消", "立即开启").apply {
                ensureCallback = { calls.add("ensure") }
                cancelCallback = { calls.add("cancel") }
                closeCallback = { calls.add("close") }
                show()
            }
            assertEquals("开启日历提醒", alert.findViewById<TextView>(R.id.text1)!!.text)
            assertEquals("立即开启", alert.findViewById<TextView>(R.id.ensureBtn)!!.text)
            alert.findViewById<View>(button)!!.performClick()
            assertFalse(alert.isShowing)
        }
        assertEquals(listOf("ensure", "cancel", "close"), calls)
    }

    @Test
    fun webPageLoadsItsUrlUnderItsTitle() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra(FLAG_WEBVIEW_URL, "https://news.example/page").putExtra(FLAG_WEBVIEW_TITLE, "全球疫情动态")
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("全球疫情动态", screen.findViewById<TextView>(R.id.toolbarTitle).text)
        assertEquals("https://news.example/page", shadowOf(screen.findViewById<WebView>(R.id.activityWebview)).lastLoadedUrl)
    }

    @Test
    fun coinAlertShowsCoinsAndItsAdAndDoublesThroughTheCaller() {
        UserSession.coins = 12345
        UserSession.rate = 10000
        val calls = mutableListOf<String>()
        val alert = NativeAdGetCoinAlert(host(), 1001, 1001, 50, 1, "").apply {
            closeCallback = { calls.add("close") }
            doubleCoinCallback = { calls.add("double") }
            show()
        }
        assertEquals("50金币", alert.findViewById<TextView>(R.id.getMoney)!!.text)
        assertEquals("12,345", alert.findViewById<TextView>(R.id.coinCount)!!.text)
        assertEquals("1.23元", alert.findViewById<TextView>(R.id.currentMoneyTextView)!!.text)
        waitUntil { alert.findViewById<TextView>(R.id.nativeAdTitle)!!.text == "广告" }
        alert.findViewById<View>(R.id.doubleCoinButtonLayout)!!.performClick()
        assertFalse(alert.isShowing)
        assertEquals(listOf("close", "double"), calls)
    }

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
        assertEquals(R.drawable.calendar_day_selected, shadowOf(grid.cell(today.minusDays(2)).findViewById<TextView>(R.id.text_show).background).createdFromResId)

        val first = page().adapter.getDate(0)
        calendar.weekPager.currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(first.minusDays(7), page().adapter.getDate(0))
    }
}
