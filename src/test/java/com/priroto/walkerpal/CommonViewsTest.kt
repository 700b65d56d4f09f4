/*
 * These Robolectric tests drive the shared widgets and screens one at a time: the two alert
 * dialogs, the web page screen, the coin alert with its ad, the week calendar, the rainbow border
 * and level coins, the scrolling title views and the rounded image. Each test builds its view on a
 * fresh BaseActivity from host(), or on a plain AppCompatActivity, then clicks or idles the main
 * looper and checks the text, the visibility, the callback order or the shown state. Several tests
 * read static state: UserSession, the downloadListeners maps, the messageHandler fields and
 * WeekFragment.selectedDate. A test must therefore leave that state as the next test expects it.
 */
package com.priroto.walkerpal

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.support.kit.common.NativeFeedAdListener
import app.walker.core.common.UserSession
import app.walker.core.network.ApiParams
import base.app.core.common.NativeAdLoadListener
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.priroto.walkerpal.common.FLAG_WEBVIEW_TITLE
import com.priroto.walkerpal.common.FLAG_WEBVIEW_URL
import com.priroto.walkerpal.common.NativeAdGetCoinAlert
import com.priroto.walkerpal.common.NativeAdInterstitialActivity
import com.priroto.walkerpal.common.WebViewActivity
import com.priroto.walkerpal.common.calendar.WeekCalendar
import com.priroto.walkerpal.common.calendar.fragment.WeekFragment
import com.priroto.walkerpal.common.view.BreakThroughView
import com.priroto.walkerpal.common.view.CommonChooseAlert
import com.priroto.walkerpal.common.view.RainbowFrameView
import com.priroto.walkerpal.common.view.RoundImageView
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.common.view.VerticalScrollTextView
import com.priroto.walkerpal.common.view.VerticalScrollWhiteTextView
import com.tencent.mmkv.MMKV
import java.lang.reflect.Proxy
import java.time.Duration
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class CommonViewsTest {

    /**
     * Each call builds and fully sets up a new BaseActivity, so every dialog in a test gets its
     * own live window to attach to.
     */
    private fun host() = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

    @Test
    fun simpleAlertButtonsRunTheirCallbacksAndDismiss() {
        // Each callback appends its tag here, so one list checks both which callbacks ran and in
        // what order.
        val calls = mutableListOf<String>()
        val alert = SimpleAlert(host(), "需要登录", "登录", "取消").apply {
            confirmCallback = { calls.add("confirm") }
            cancelCallback = { calls.add("cancel") }
            show()
        }
        assertEquals("需要登录", alert.findViewById<TextView>(R.id.title)!!.text)
        // With dismissOnClick left at its default, the confirm click must both run confirmCallback
        // and close the dialog.
        alert.findViewById<View>(R.id.ok)!!.performClick()
        assertFalse(alert.isShowing)
        // The dialog is shown again so the same instance can be checked for its cancel path.
        alert.show()
        alert.findViewById<View>(R.id.cancel)!!.performClick()
        assertEquals(listOf("confirm", "cancel"), calls)

        // A null cancel text must hide the cancel button, as the GONE check below shows.
        val upgrade = SimpleAlert(host(), "您当前版本过低", "立即升级", null).apply {
            // With dismissOnClick off, the dialog has to stay up after confirm.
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
        // The loop covers the three ways out in turn, each on a fresh alert, so the list below
        // must read ensure, cancel, close in that order.
        for (button in listOf(R.id.ensureBtn, R.id.cancelBtn, R.id.closeImageView)) {
            val alert = CommonChooseAlert(host(), "开启日历提醒", "签到金币不错过", "取消", "立即开启").apply {
                ensureCallback = { calls.add("ensure") }
                cancelCallback = { calls.add("cancel") }
                closeCallback = { calls.add("close") }
                show()
            }
            assertEquals("开启日历提醒", alert.findViewById<TextView>(R.id.text1)!!.text)
            assertEquals("立即开启", alert.findViewById<TextView>(R.id.ensureBtn)!!.text)
            // Whichever button is pressed, the alert must close and run only its own callback.
            alert.findViewById<View>(button)!!.performClick()
            assertFalse(alert.isShowing)
        }
        assertEquals(listOf("ensure", "cancel", "close"), calls)
    }

    @Test
    fun webPageLoadsItsUrlUnderItsTitle() {
        // The URL and title reach the screen only as intent extras under the two flag keys.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra(FLAG_WEBVIEW_URL, "https://news.example/page").putExtra(FLAG_WEBVIEW_TITLE, "全球疫情动态")
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("全球疫情动态", screen.findViewById<TextView>(R.id.toolbarTitle).text)
        // The shadow's lastLoadedUrl shows that the WebView was told to load exactly the URL
        // passed in the extra.
        assertEquals("https://news.example/page", shadowOf(screen.findViewById<WebView>(R.id.activityWebview)).lastLoadedUrl)
    }

    @Test
    fun coinAlertShowsCoinsAndItsAdAndDoublesThroughTheCaller() {
        // The alert formats the coin total with thousands grouping, which gives the "12,345"
        // below.
        UserSession.coins = 12345
        // With 12345 coins at a rate of 10000, the money line is 12345 / 10000 = 1.2345, shown cut
        // to two places as "1.23元".
        UserSession.rate = 10000
        val calls = mutableListOf<String>()
        val alert = NativeAdGetCoinAlert(host(), 1001, 1001, 50, 1, "").apply {
            closeCallback = { calls.add("close") }
            doubleCoinCallback = { calls.add("double") }
            show()
        }
        // The first number argument to the alert is the 50 shown with its unit suffix.
        assertEquals("50金币", alert.findViewById<TextView>(R.id.getMoney)!!.text)
        assertEquals("12,345", alert.findViewById<TextView>(R.id.coinCount)!!.text)
        assertEquals("1.23元", alert.findViewById<TextView>(R.id.currentMoneyTextView)!!.text)
        // The ad loads on the looper after show(), so the test waits for its title before it
        // touches the ad part.
        waitUntil { alert.findViewById<TextView>(R.id.nativeAdTitle)!!.text == "广告" }
        // The double button must first close the alert, which runs closeCallback, and then run
        // doubleCoinCallback, so "close" comes before "double".
        alert.findViewById<View>(R.id.doubleCoinButtonLayout)!!.performClick()
        assertFalse(alert.isShowing)
        assertEquals(listOf("close", "double"), calls)
    }

    @Test
    fun weekCalendarMarksCheckedDaysSelectsADayAndPages() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The numOfPages attribute is set through an attribute set because WeekCalendar reads it
        // only in its constructor.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.numOfPages, "3").build()
        val calendar = WeekCalendar(activity, attrs)
        activity.setContentView(calendar)
        // Dates are compared at midnight, because the adapter's dates may carry a time of day.
        val today = DateTime().withMillisOfDay(0)
        // Today's date is marked as checked in the same yyyy-MM-dd form used for the cell labels
        // below.
        calendar.setCheckedDates(setOf(today.toString("yyyy-MM-dd")))
        // The pager adds its fragments through the main looper, so the looper must idle before any
        // page can be read.
        shadowOf(Looper.getMainLooper()).idle()

        // The current page is the one fragment whose menu is visible, since the pager keeps its
        // neighbouring pages added as well.
        fun page() = activity.supportFragmentManager.fragments.first { it.isMenuVisible } as WeekFragment
        // The grid child index matches the adapter index of the date at midnight; a date the page
        // lacks gives -1 and so a null child.
        fun GridView.cell(date: DateTime) = getChildAt((page().adapter.dates.indexOfFirst { it.withMillisOfDay(0) == date }))
        val grid = page().gridView
        // The visible page's grid holds 21 dates.
        assertEquals(21, grid.count)
        val todayCell = grid.cell(today)
        assertEquals(today.dayOfMonth.toString(), todayCell.findViewById<TextView>(R.id.text_show).text)
        assertEquals("已打卡", todayCell.findViewById<TextView>(R.id.label_week).text)
        // A checked day is labelled in the week text, and an unchecked day such as yesterday gets
        // an empty label.
        assertEquals("", grid.cell(today.minusDays(1)).findViewById<TextView>(R.id.label_week).text)

        val position = page().adapter.dates.indexOfFirst { it.withMillisOfDay(0) == today.minusDays(2) }
        // The click goes through performItemClick, so the grid's item listener runs just as it
        // would for a tap.
        grid.performItemClick(grid.getChildAt(position), position, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // The choice is kept in the static WeekFragment.selectedDate, which later tests may see.
        assertEquals(today.minusDays(2), WeekFragment.selectedDate.withMillisOfDay(0))
        // Choosing another day clears today's selected background, so only one cell shows the
        // selected drawable.
        assertEquals(null, grid.cell(today).findViewById<TextView>(R.id.text_show).background)
        assertEquals(R.drawable.calendar_day_selected, shadowOf(grid.cell(today.minusDays(2)).findViewById<TextView>(R.id.text_show).background).createdFromResId)

        // Moving the pager to page 0 must show the week just before, so its first date is the
        // earlier first date minus 7 days.
        val first = page().adapter.getDate(0)
        calendar.weekPager.currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(first.minusDays(7), page().adapter.getDate(0))
    }

    /** A download ad, as the ad network hands one over (the stand-in's ads open a landing page). */
    private fun downloadAd() = Proxy.newProxyInstance(TTFeedAd::class.java.classLoader, arrayOf(TTFeedAd::class.java)) { _, method, _ ->
        when (method.name) {
            "getTitle" -> "下载广告"
            "getDescription" -> "立即下载"
            "getInteractionType" -> TTAdConstant.INTERACTION_TYPE_DOWNLOAD
            "getImageMode" -> TTAdConstant.IMAGE_MODE_LARGE_IMG
            else -> null
        }
    } as TTFeedAd

    @Test
    fun aClosedCoinAlertOrAdPageLetsGoOfItsDownloadAdsListener() {
        // This alert is shown without being given an ad; the ad is handed to it by hand on the
        // next line through the load listener.
        val alert = NativeAdGetCoinAlert(host(), 1001, 1001, 50, 1, "").apply { show() }
        NativeAdLoadListener(alert).onFeedAdLoad(listOf(downloadAd()))
        val alertButton = alert.findViewById<Button>(R.id.nativeAdButton)
        // The download ad registers a listener keyed by an object that holds the alert's action
        // button, so the key is found by button identity.
        assertTrue(NativeAdGetCoinAlert.downloadListeners.keys.any { it.actionButton === alertButton })
        // Pressing the ad's close button must lead to the key being dropped once the looper has
        // run.
        alert.findViewById<View>(R.id.nativeAdCloseBtn)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(NativeAdGetCoinAlert.downloadListeners.keys.none { it.actionButton === alertButton })

        // The two int extras set where the page was opened from and how it shows its ad.
        val intent = Intent(RuntimeEnvironment.getApplication(), NativeAdInterstitialActivity::class.java)
            .putExtra("FLAG_NATIVE_FROM_TYPE", 1002).putExtra("FLAG_NATIVE_SHOW_TYPE", 1001)
        // The controller is kept so that the page can be taken down through its lifecycle below.
        val page = Robolectric.buildActivity(NativeAdInterstitialActivity::class.java, intent).setup()
        NativeFeedAdListener(page.get()).onFeedAdLoad(listOf(downloadAd()))
        val pageButton = page.get().findViewById<Button>(R.id.nativeAdButton)
        assertTrue(NativeAdInterstitialActivity.downloadListeners.keys.any { it.actionButton === pageButton })
        page.get().findViewById<View>(R.id.nativeAdCloseBtn).performClick()
        // Here the entry must be gone once the page has been destroyed, not merely after the close
        // click.
        page.pause().stop().destroy()
        assertTrue(NativeAdInterstitialActivity.downloadListeners.keys.none { it.actionButton === pageButton })
    }

    /** Whether the view moves within the next 1.5 s. */
    private fun View.moves() = (1..15).map {
        // Each sample moves the clock 100 ms and records translationY, and 15 samples cover the
        // 1.5 s; more than one distinct value means the view moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        translationY
    }.toSet().size > 1

    @Test
    fun movingBordersAndPulsesStopWhileTheirViewIsOutOfTheWindow() {
        // If the start-up fetch were still running, its reply could overwrite the remote config
        // written next.
        waitUntil { ApiParams.client.dispatcher().runningCallsCount() == 0 } // the start-up config fetch
        // The rainbow_frame_style value in the stored remote config makes the frame view build its
        // animator.
        MMKV.defaultMMKV().putString("MMKV_KEY_REMOTE_CONFIG", "{\"rainbow_frame_style\":1}")
        val activity = host()
        ShadowChoreographer.setPaused(true) // frames come as the clock moves, as on a phone
        val rainbow = RainbowFrameView(activity)
        val levels = BreakThroughView(activity, null)
        val frame = LinearLayout(activity).apply {
            addView(rainbow, 200, 100)
            addView(levels)
        }
        activity.setContentView(frame)
        // A short idle lets the first frames run once the views are attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val coin = levels.findViewById<View>(R.id.firstCoins)
        assertTrue(rainbow.animator!!.isRunning)

        // Replacing the content view takes the frame out of the window, which must stop the
        // animator and freeze the level coin.
        activity.setContentView(View(activity))
        assertFalse(rainbow.animator!!.isRunning)
        assertFalse(coin.moves())

        // Putting the same frame back must start both animations again.
        activity.setContentView(frame)
        assertTrue(rainbow.animator!!.isRunning)
        assertTrue(coin.moves())
    }

    @Test
    fun aStoppedTitleScrollerLetsGoOfItsView() {
        val activity = host()
        val titles = mutableListOf("张三 08:00 抽中了100金币", "李四 08:01 抽中了200金币")
        // Both views get the same timings and titles, so any difference between them would come
        // from the views alone.
        val yellow = VerticalScrollTextView(activity).apply { setAnimTime(300); setTextStillTime(3000); setTextList(titles) }
        val white = VerticalScrollWhiteTextView(activity).apply { setAnimTime(300); setTextStillTime(3000); setTextList(titles) }
        activity.setContentView(LinearLayout(activity).apply { addView(yellow); addView(white) })
        // Message 2 on each class's static handler must bring up the first title; the handler is
        // created only once the views are in place.
        VerticalScrollTextView.messageHandler!!.sendEmptyMessage(2)
        VerticalScrollWhiteTextView.messageHandler!!.sendEmptyMessage(2)
        shadowOf(Looper.getMainLooper()).idle()
        // After the first scroll message, both views show the first title.
        assertEquals(listOf(titles[0], titles[0]), listOf(yellow, white).map { (it.currentView as TextView).text.toString() })

        // As the screens do when their view goes.
        VerticalScrollTextView.messageHandler?.sendEmptyMessage(1)
        VerticalScrollWhiteTextView.messageHandler?.sendEmptyMessage(1)
        shadowOf(Looper.getMainLooper()).idle()
        // After message 1 the static handler field is cleared, so the view is no longer held
        // through it.
        assertNull(VerticalScrollTextView.messageHandler)
        assertNull(VerticalScrollWhiteTextView.messageHandler)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRoundedImageWithPaddingFillsItsContentArea() {
        val image = RoundImageView(host()).apply {
            setCurrentMode(RoundImageView.BORDER_RADIUS)
            setPadding(10, 10, 10, 10)
            setImageDrawable(ColorDrawable(Color.RED))
            // A fixed 100 by 100 measure and layout with padding 10 on each side leaves a content
            // area from 10 to 90 on each axis.
            measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
            layout(0, 0, 100, 100)
        }
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        image.draw(Canvas(bitmap))
        // Points at x 12 and 87 on the middle row lie just inside the content area, so the image
        // must cover it edge to edge.
        assertEquals(Color.RED, bitmap.getPixel(12, 50))
        assertEquals(Color.RED, bitmap.getPixel(87, 50))
        // At x 95, within the padding, the pixel must be fully transparent.
        assertEquals(0, bitmap.getPixel(95, 50))
    }
}
