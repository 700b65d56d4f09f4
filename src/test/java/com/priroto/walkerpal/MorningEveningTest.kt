/*
 * Robolectric tests for the morning and evening check-in page. They cover checking in inside the
 * window, the countdown before it, each page keeping its own type, a reply with no data, the
 * reward boxes, a make-up check-in after a video, and the signed-out and closed states. `window`
 * moves a type's window on the server relative to the current time. `open` starts
 * MorningEveningActivity with the entry extra (1001 morning, 1002 evening, per the titles) and
 * waits for the month count. Assertions read both the page and `server.state.checkIns` records,
 * kept per user and type with days as yyyy-MM-dd strings.
 */
package com.priroto.walkerpal

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.walker.core.common.UserSession
import com.priroto.walkerpal.modules.home.alert.ShareWXAlert
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.morningevening.MnRulesActivity
import com.priroto.walkerpal.modules.morningevening.MorningEveningActivity
import com.priroto.walkerpal.modules.morningevening.alert.MnGetCoinsAlert
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MorningEveningTest {
    /**
     * A getter, so each access reads the current server state rather than a value captured when
     * the test class was built.
     */
    private val checkIns get() = server.state.checkIns
    /**
     * Today's date in the default time zone, in the same form as the stored check-in days.
     */
    private val today get() = SimpleDateFormat("yyyy-MM-dd").format(Date())

    @Before
    fun setUp() {
        server
        resetSession()
        // The feature is switched on for every test; the signed-out test switches it off to reach
        // the closed layout.
        server.state.luckyDraw.open = true
    }

    /** Puts the type's window at the given seconds from now. */
    private fun window(type: Int, fromNow: Int, toNow: Int) {
        // Seconds since midnight. Both ends are clamped to 0..86399, so a window never crosses
        // midnight: at 23:59:00 (86340), window(1, -60, 600) gives 86280..86399.
        val now = LocalTime.now().toSecondOfDay()
        checkIns.windowStart[type] = (now + fromNow).coerceIn(0, 86399)
        checkIns.windowEnd[type] = (now + toNow).coerceIn(0, 86399)
    }

    private fun open(from: Int): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MorningEveningActivity::class.java)
            .putExtra("FLAG_MORNING_EVENING_FROM", from)
        val page = Robolectric.buildActivity(MorningEveningActivity::class.java, intent).setup().get()
        // The month count ends with 天 only once the page's reply is bound, so the returned page
        // already has its data.
        waitUntil { page.text(R.id.thisMonthCheckCount).endsWith("天") }
        return page
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The calendar's day cells that show on the screen, as "day label". */
    private fun View.shownDays(): List<String> = when {
        // Views that are not groups, and groups not visible on screen, contribute nothing.
        this !is ViewGroup || !getGlobalVisibleRect(Rect()) -> emptyList()
        // A group whose first child is not the day text is a container, so its children are
        // searched. Otherwise it is a day cell, giving for example "15 已打卡".
        getChildAt(0)?.id != R.id.text_show -> (0 until childCount).flatMap { getChildAt(it).shownDays() }
        else -> listOf("${findViewById<TextView>(R.id.text_show).text} ${findViewById<TextView>(R.id.label_week).text}")
    }

    @Test
    fun inItsWindowTheMorningPageChecksInAndOffersTheShare() {
        val user = server.state.userByToken(signIn("13700000001"))
        // The window opened a minute ago and closes in ten minutes, so the button offers a plain
        // check-in.
        window(1, -60, 600)
        val page = open(1001)
        assertEquals("早起打卡", page.text(R.id.toolbarTitle))
        assertEquals("早起的鸟儿有虫吃", page.text(R.id.morningSlogan))
        assertTrue(page.text(R.id.checkDesc).startsWith("早起打卡: "))
        assertEquals("打卡", page.text(R.id.checkBtn))
        assertEquals("0天", page.text(R.id.thisMonthCheckCount))

        page.findViewById<View>(R.id.checkBtn).performClick()
        waitUntil { page.text(R.id.checkBtn) == "已打卡" }
        // A successful check-in opens the share alert.
        val share = ShadowDialog.getLatestDialog() as ShareWXAlert
        assertEquals(setOf(today), checkIns.record(user, 1).days)
        assertEquals("1天", page.text(R.id.thisMonthCheckCount))
        // Waits until today's visible cell in the week calendar carries the checked label.
        waitUntil { "${LocalDate.now().dayOfMonth} 已打卡" in page.findViewById<View>(R.id.weekCalendar).shownDays() }

        // installWeChat returns the list that collects requests sent to WeChat.
        val sent = installWeChat()
        share.findViewById<View>(R.id.shareBtn)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.shareFirends)!!.performClick()
        waitUntil { sent.isNotEmpty() }
        // Choosing the friends-circle option sends exactly one request, to the timeline scene, and
        // closes the share alert.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, (sent.single() as SendMessageToWX.Req).scene)
        assertTrue(!share.isShowing)

        // A second tap is refused locally with a toast.
        page.findViewById<View>(R.id.checkBtn).performClick()
        assertEquals("已打卡", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun beforeItsWindowTheEveningPageCountsDownAndThenOpens() {
        signIn("13700000002")
        // The window opens in two minutes, so the button counts down and reads 00:01:xx or
        // 00:02:xx depending on when it is read.
        window(2, 120, 3600)
        val page = open(1002)
        assertEquals("早睡打卡", page.text(R.id.toolbarTitle))
        assertTrue(page.text(R.id.checkBtn), page.text(R.id.checkBtn).matches(Regex("距离早睡打卡: 00:0[12]:\\d\\d")))
        page.findViewById<View>(R.id.checkBtn).performClick()
        assertEquals("还没到打卡时间哦~", ShadowToast.getTextOfLatestToast())

        window(2, -1, 3600) // the window opens when the countdown ends
        // 121 seconds of looper time runs past the end of the 120 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        waitUntil { page.text(R.id.checkBtn) == "打卡" }
    }

    @Test
    fun backFromTheEveningPageTheMorningPageChecksInItsOwnType() {
        val user = server.state.userByToken(signIn("13700000006"))
        window(1, -60, 600)
        window(2, -60, 600)
        val morning = open(1001)
        // Opening the evening page on top and then finishing it must not switch the morning page
        // to type 2.
        open(1002).finish() // the evening page on top, and back
        morning.findViewById<View>(R.id.checkBtn).performClick()
        waitUntil { morning.text(R.id.checkBtn) == "已打卡" }
        assertEquals(setOf(today), checkIns.record(user, 1).days)
        assertTrue(checkIns.record(user, 2).days.isEmpty())
    }

    @Test
    fun aReplyWithoutDataLeavesThePageOnItsDefaults() {
        window(1, -60, 600)
        // Holding the server state's lock keeps the page's own request unanswered until bindData
        // has run with JSONObject.NULL.
        val page = synchronized(server.state) { // before the page's own reply
            Robolectric.buildActivity(MorningEveningActivity::class.java).setup().get().also {
                MorningEveningActivity.bindData(it, JSONObject.NULL, 1)
            }
        }
        // A null payload leaves the button and count at their defaults, and the slogan still
        // appears.
        assertEquals("打卡", page.text(R.id.checkBtn))
        assertEquals("0天", page.text(R.id.thisMonthCheckCount))
        waitUntil { page.text(R.id.morningSlogan) == "早起的鸟儿有虫吃" }
    }

    @Test
    fun aReachedBoxOpensOnceForItsCoins() {
        val user = server.state.userByToken(signIn("13700000003"))
        window(1, -60, 600)
        // Box 1 needs one check-in day, and today's day is recorded directly, so the box is
        // already reached. The finally block restores 2 for later tests.
        checkIns.boxDays[0] = 1
        checkIns.record(user, 1).days.add(today)
        try {
            val page = open(1001)
            assertEquals("+100金币", page.text(R.id.boxText1))
            assertEquals("1次", page.text(R.id.boxDes1))
            val box1 = page.findViewById<ImageView>(R.id.box1)
            assertEquals(R.drawable.day_box_close, shadowOf(box1.drawable).createdFromResId)
            // Box 2 is not reached, so it gets no click listener.
            assertTrue(!page.findViewById<View>(R.id.box2).hasOnClickListeners())

            box1.performClick()
            waitUntil { ShadowDialog.getLatestDialog() is MnGetCoinsAlert }
            val alert = ShadowDialog.getLatestDialog()
            assertEquals("100金币", alert.findViewById<TextView>(R.id.getCoinCount)!!.text.toString())
            // Opening the box credits 100 coins on the server, and the session shows the same
            // balance; the icon then switches to the activated drawable.
            assertEquals(user.coins, UserSession.coins)
            assertEquals(100, user.coins)
            waitUntil { shadowOf(box1.drawable).createdFromResId == R.drawable.day_box_activated }
            // A second tap on the opened box is refused with a toast.
            box1.performClick()
            assertEquals("宝箱已经开过啦~", ShadowToast.getTextOfLatestToast())
        } finally {
            checkIns.boxDays[0] = 2
        }
    }

    @Test
    fun aMissedCheckInIsMadeUpAfterAVideoAndTheRulesShowTheWindows() {
        val user = server.state.userByToken(signIn("13700000004"))
        // The window ended an hour ago, so the button offers a make-up check-in after a video.
        window(1, -7200, -3600)
        val page = open(1001)
        assertEquals("看视频补打卡", page.text(R.id.checkBtn))

        page.findViewById<View>(R.id.checkBtn).performClick()
        waitUntil { page.text(R.id.checkBtn) == "已打卡" }
        assertEquals(setOf(today), checkIns.record(user, 1).days)
        // Exactly one make-up is counted, summed across the record's rechecks.
        assertEquals(1, checkIns.record(user, 1).rechecks.values.sum())

        page.findViewById<View>(R.id.desc).performClick()
        // The rules page is built from the intent that tapping desc started.
        val rules = Robolectric.buildActivity(MnRulesActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertTrue(rules.text(R.id.textView).contains("每周补打卡次数不能超过2次"))
    }

    @Test
    fun signedOutThePageShowsTheWindowAndAsksForLogin() {
        window(1, -60, 600)
        val page = open(1001)
        assertEquals("打卡", page.text(R.id.checkBtn))
        page.findViewById<View>(R.id.checkBtn).performClick()
        // Signed out, tapping check-in starts the login choice screen instead.
        assertEquals(LoginPathChooseActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)

        // With the feature off, a freshly opened page shows the not-open layout.
        server.state.luckyDraw.open = false
        val closed = Robolectric.buildActivity(MorningEveningActivity::class.java).setup().get()
        waitUntil { closed.findViewById<View>(R.id.layoutWhenNotOpen).visibility == View.VISIBLE }
    }
}
