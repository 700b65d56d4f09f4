/*
 * Tests of the lucky-draw page against the in-process server's tiger state. Each test signs a new
 * user in, opens the page and waits for its figures. It then changes that user's draws, chances or
 * videos directly on the server and opens the page again to check what the screen shows. setUp
 * signs out, sets freeFrom/freeTo to 0 and 24 and opens the lucky draw, because the server's state
 * carries over from earlier tests.
 */
package com.priroto.walkerpal

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.priroto.walkerpal.common.NativeAdGetCoinAlert
import com.priroto.walkerpal.common.view.VerticalScrollTextView
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.tigermachine.TigerMachineActivity
import com.priroto.walkerpal.modules.tigermachine.TigerMachineFragment
import com.priroto.walkerpal.modules.tigermachine.alert.TigerDrawAlert
import com.priroto.walkerpal.modules.tigermachine.alert.TigerGetChanceAlert
import com.priroto.walkerpal.modules.tigermachine.alert.TigerGetCoinsAlert
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TigerMachineTest {
    /**
     * A getter, so every use reads the current server.state.tiger.
     */
    private val machine get() = server.state.tiger

    @Before
    fun setUp() {
        server
        resetSession()
        machine.freeFrom = 0
        machine.freeTo = 24
        server.state.luckyDraw.open = true
    }

    private fun open(): Activity {
        val page = Robolectric.buildActivity(TigerMachineActivity::class.java).setup().get()
        // The box-progress text is filled only from a reply, so it marks the page as loaded.
        waitUntil { page.text(R.id.openBoxLeft).isNotEmpty() }
        return page
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns the drawable's resource id, so it can be compared with R.drawable constants.
     */
    private fun Activity.image(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)!!.text.toString()

    /** Opens the page while the server holds its replies, leaves it, then lets the replies reach the left page. */
    private fun leaveBeforeTheReplies(replies: Int) {
        // While this thread holds the lock on server.state, the server cannot answer, so the page
        // is destroyed before any reply arrives.
        synchronized(server.state) { Robolectric.buildActivity(TigerMachineActivity::class.java).setup().pause().stop().destroy() }
        // Each round waits up to 10 s for one message posted to the main looper, then runs it; the
        // test fails if a late reply crashes the destroyed page.
        repeat(replies) { (shadowOf(Looper.getMainLooper()) as ShadowPausedLooper).run { poll(10_000); idle() } }
    }

    @Test
    fun thePageShowsTheHoursChancesTheBoxesAndTheWinners() {
        machine.winners.add(JSONObject().put("name", "走路达人7").put("coin", 200).put("draw_time", "09:30"))
        signIn("13600000001")
        val page = open()
        assertEquals("幸运大抽奖", page.text(R.id.toolbarTitle))
        // A new user starts with 3 free chances.
        assertEquals("还有3次免费抽奖机会", page.text(R.id.textViewCountLeft))
        assertEquals("1000金币", page.text(R.id.firstPrizeCoinDesc))
        // The first box opens after 5 draws.
        assertEquals("再抽5次可以领取奖励", page.text(R.id.openBoxLeft))
        assertEquals("+50金币", page.text(R.id.boxText1))
        assertEquals("20次", page.text(R.id.boxDes4))
        assertEquals(R.drawable.draw_btn_bg, page.image(R.id.drawBtn))
        // The first open in an hour grants that hour's chances and shows the grant dialog.
        assertTrue(ShadowDialog.getLatestDialog() is NativeAdGetCoinAlert) // this hour's chances were given
        val ticker = page.findViewById<VerticalScrollTextView>(R.id.textSwicher)
        assertTrue(ticker.titles.contains("走路达人7 09:30 抽中了200金币"))

        ShadowDialog.reset()
        open() // the same hour gives nothing more
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aDrawSpendsAChanceShowsThePrizeAndDoublesItAfterAVideo() {
        val user = server.state.userByToken(signIn("13600000002"))
        val page = open()
        page.findViewById<View>(R.id.drawBtn).performClick()
        // The server counts the draw before the dialog appears.
        waitUntil { machine.player(user).draws == 1 }
        // Advances 3 seconds so the page's delayed step runs before the prize dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitUntil { ShadowDialog.getLatestDialog() is TigerDrawAlert }
        val coin = machine.player(user).lastCoin
        assertEquals("${coin}金币", dialogText(R.id.getCoinCount))
        assertEquals(coin, user.coins)
        waitUntil { page.text(R.id.textViewCountLeft) == "还有2次免费抽奖机会" }

        // After the doubling video the dialog changes, and the user's coins become 2 × the prize.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.doubleCoinButton)!!.performClick()
        waitUntil { ShadowDialog.getLatestDialog() is TigerGetCoinsAlert }
        assertEquals("恭喜获得${coin}金币", dialogText(R.id.getCoinCount))
        assertEquals(2 * coin, user.coins)
    }

    @Test
    fun aBoxOpensOnceItsDrawCountIsReached() {
        val user = server.state.userByToken(signIn("13600000003"))
        // The first open creates the player on the server so its draws can be set.
        open()
        machine.player(user).draws = 5
        val page = open()
        assertEquals(R.drawable.str_box, page.image(R.id.box1))
        assertEquals(R.drawable.open_box, page.image(R.id.box2))
        // box2 is not reached at 5 draws, so it gets no click listener.
        assertFalse(page.findViewById<View>(R.id.box2).hasOnClickListeners())

        // box1 changes its image at once, before the reply adds 50 coins.
        page.findViewById<View>(R.id.box1).performClick()
        assertEquals(R.drawable.gift_box, page.image(R.id.box1))
        waitUntil { ShadowDialog.getLatestDialog() is TigerGetCoinsAlert }
        assertEquals("恭喜获得50金币", dialogText(R.id.getCoinCount))
        assertEquals(50, user.coins)
        // The listener returns after the reply; a second tap only shows the already-opened toast.
        waitUntil { page.findViewById<View>(R.id.box1).hasOnClickListeners() }
        page.findViewById<View>(R.id.box1).performClick()
        assertEquals("宝箱已经开过啦~", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutChancesAVideoGivesSomeUntilTheDaysVideosAreUsed() {
        val user = server.state.userByToken(signIn("13600000004"))
        open()
        // With no chances left, the draw button offers a video for 2 chances.
        machine.player(user).chances = 0
        val page = open()
        assertEquals(R.drawable.draw_btn_watch_video_bg, page.image(R.id.drawBtn))
        assertEquals("看视频送", page.text(R.id.videoRewardText))
        assertEquals("2次抽奖", page.text(R.id.drawCountTv))

        page.findViewById<View>(R.id.drawBtn).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is TigerGetChanceAlert }
        assertEquals("恭喜获得2次抽奖机会", dialogText(R.id.getChanceCount))
        waitUntil { page.text(R.id.textViewCountLeft) == "还有2次免费抽奖机会" }
        // Each video is counted on the server.
        assertEquals(1, machine.player(user).videos)

        machine.player(user).chances = 0
        // Once the day's videos are used up, the draw button turns grey.
        machine.player(user).videos = machine.videosPerDay
        assertEquals(R.drawable.draw_btn_gray_bg, open().image(R.id.drawBtn))
    }

    @Test
    fun signedOutThePageAsksForLoginOnceAndAClosedDrawSaysSo() {
        val controller = Robolectric.buildActivity(TigerMachineActivity::class.java).setup()
        val page = controller.get()
        waitUntil { page.text(R.id.openBoxLeft).isNotEmpty() }
        // Signed out, the first load opens the login choice screen.
        assertEquals(LoginPathChooseActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        controller.pause().resume() // back from the login screen without a login: the page reloads, and does not ask again
        waitUntil { true }
        assertNull(shadowOf(page).nextStartedActivity)
        // The draw button opens the login screen again even after the page stopped asking by
        // itself.
        page.findViewById<View>(R.id.drawBtn).performClick() // the draw button asks
        assertEquals(LoginPathChooseActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)

        signIn("13600000005")
        // With the lucky draw closed, the page shows the not-open layout and hides its content.
        server.state.luckyDraw.open = false
        val closed = open()
        waitUntil { closed.findViewById<View>(R.id.layoutWhenNotOpen).visibility == View.VISIBLE }
        assertEquals(View.GONE, closed.findViewById<View>(R.id.viewGroupLuckyDrawContent).visibility)
    }

    @Test
    fun inAPagerThePageLoadsOnceItIsShown() {
        signIn("13600000006")
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        host.showInAPager(TigerMachineFragment())
        // The nullable find is needed: the view exists only after the pager attaches the fragment.
        waitUntil { host.findViewById<TextView?>(R.id.textViewCountLeft)?.text?.toString() == "还有3次免费抽奖机会" }
    }

    @Test
    fun aReplyThatComesAfterThePageIsLeftIsDropped() {
        // Signed out, the page makes one request, so one reply is awaited.
        leaveBeforeTheReplies(1) // signed out: the page's figures only
        signIn("13600000007")
        // Signed in, the page makes two requests, so two replies are awaited.
        leaveBeforeTheReplies(2) // the draw switch and the page's figures
    }
}
