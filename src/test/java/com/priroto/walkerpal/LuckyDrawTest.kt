/*
 * Tests the lucky-draw page against the server's draw state, which setUp opens for every test.
 * open waits for the heading that names the server's current round. rows waits until a
 * RecyclerView has laid out every adapter item, advancing the main looper 20 ms at a time. Tests
 * change draw fields before or after opening the page to cover five cases: sign-up, ticket claims,
 * drawing an overdue round, the closed state and signed-out use. leaveBeforeTheReplies lets
 * replies reach a destroyed page and only requires that nothing fails.
 */
package com.priroto.walkerpal

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.luckydraw.LuckyDrawActivity
import com.priroto.walkerpal.modules.luckydraw.LuckyDrawFragment
import com.priroto.walkerpal.modules.luckydraw.RulesActivity
import org.junit.Assert.assertEquals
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
class LuckyDrawTest {
    /**
     * This is a getter, so each read goes through server.state at that moment.
     */
    private val draw get() = server.state.luckyDraw

    @Before
    fun setUp() {
        server
        resetSession()
        // Every test starts with the draw open; the closed case turns it off itself.
        draw.open = true
    }

    /** Opens the page and waits for the current round to show. */
    private fun open(): Activity {
        val page = Robolectric.buildActivity(LuckyDrawActivity::class.java).setup().get()
        // The heading is built from draw.round, so it must show the round the server holds now.
        waitUntil { page.text(R.id.textViewUnderway) == "第${draw.round}期现金大奖赛进行中" }
        return page
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The rows the list shows once laid out. */
    private fun Activity.rows(id: Int): List<View> {
        val list = findViewById<RecyclerView>(id)
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Every adapter item must be bound to a child. A list with more items than fit on
            // screen would keep this wait going.
            list.childCount == list.adapter!!.itemCount
        }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun latestAlert() = ShadowDialog.getLatestDialog() as SimpleAlert

    /** Opens the page while the server holds its replies, leaves it, then lets the replies reach the left page. */
    private fun leaveBeforeTheReplies(replies: Int) {
        // Holding the server.state monitor keeps the server from answering while the page goes
        // from create to destroy, so every reply arrives after the page is gone.
        synchronized(server.state) { Robolectric.buildActivity(LuckyDrawActivity::class.java).setup().pause().stop().destroy() }
        // Each round waits up to ten seconds for one message to reach the main queue and then runs
        // it. replies is how many messages the caller expects.
        repeat(replies) { (shadowOf(Looper.getMainLooper()) as ShadowPausedLooper).run { poll(10_000); idle() } }
    }

    /**
     * Signed in, the page shows 10000 coins, one prize and a countdown. Joining after the video
     * changes the button to the waiting text and shows the success alert. It also adds the user to
     * joined, and the participant count reads joined.size.
     */
    @Test
    fun thePageShowsTheRoundAndSignsUpAfterAVideo() {
        val token = signIn("13900000001")
        val page = open()
        assertEquals("10000", page.text(R.id.textViewCoinCount))
        assertEquals("数量：1份", page.text(R.id.textViewContent_1))
        assertTrue(page.text(R.id.textViewContent_3).startsWith("倒计时："))
        assertEquals("免费参加", page.text(R.id.joinButton))
        assertEquals("报名后领取", page.rows(R.id.recyclerViewCard)[0].findViewById<TextView>(R.id.cardState).text)

        page.findViewById<View>(R.id.joinButton).performClick()
        waitUntil { page.text(R.id.joinButton) == "报名成功，等待开奖" }
        assertEquals("恭喜，报名成功。\n还可以通过收集奖券提高中奖率哦~", latestAlert().title)
        assertTrue(draw.joined.containsKey(server.state.userByToken(token).id))
        assertEquals("已有${draw.joined.size}人参加", page.text(R.id.textManyPeopleJoin))
    }

    @Test
    fun aSignUpTheServerRefusesIsNotShownAsDone() {
        signIn("13900000005")
        val page = open()
        // Advancing the round on the server after the page loaded makes the page's join request
        // name an old round.
        draw.round++ // the round on the page has been drawn meanwhile
        page.findViewById<View>(R.id.joinButton).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "本期活动已结束" }
        // A refused sign-up shows no success alert, and the button keeps its join label.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("免费参加", page.text(R.id.joinButton))
    }

    /**
     * An empty set in joined marks the user as signed up with no tickets. Claiming the second card
     * after its video adds ticket 2 and marks that card as claimed.
     */
    @Test
    fun aTicketIsClaimedThroughAVideoOnce() {
        val user = server.state.userByToken(signIn("13900000002"))
        draw.joined[user.id] = HashSet()
        val page = open()
        assertEquals("0张奖券", page.text(R.id.textViewUserCardCount))
        val card = page.rows(R.id.recyclerViewCard)[1]
        assertEquals("看视频领取", card.findViewById<TextView>(R.id.cardState).text)

        card.performClick()
        waitUntil { page.text(R.id.textViewUserCardCount) == "1张奖券" }
        assertEquals("恭喜，获得1张奖券，中奖率大大提高", latestAlert().title)
        assertEquals(setOf(2), draw.joined[user.id])
        assertEquals("已领取", page.rows(R.id.recyclerViewCard)[1].findViewById<TextView>(R.id.cardState).text)
    }

    /**
     * joined is cleared and then holds one user with ticket 1, and lotteryTime is one second in
     * the past. Loading the page makes the server draw: that user wins 10000 coins, and the round
     * advances by one.
     */
    @Test
    fun aRoundPastItsTimeIsDrawnAndShownInPastResults() {
        val user = server.state.userByToken(signIn("13900000003"))
        draw.joined.clear()
        draw.joined[user.id] = hashSetOf(1)
        val round = draw.round
        val coinsBefore = user.coins
        draw.lotteryTime = System.currentTimeMillis() - 1000

        val page = open()
        assertEquals(round + 1, draw.round)
        assertEquals("免费参加", page.text(R.id.joinButton))
        assertEquals(coinsBefore + 10000, user.coins)

        page.findViewById<View>(R.id.pastResultButton).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is SimpleAlert }
        val result = latestAlert().title
        assertTrue(result, result.startsWith("第${round}期开奖结果"))
        // The past result must end with this user's nickname and the 10000-coin prize.
        assertTrue(result, result.endsWith("${user.nickname} 获得10000金币"))
    }

    /**
     * Closed, the page shows the not-open layout and hides the content. Open again but signed out,
     * the round still shows and past results open nothing. Join goes to the login chooser, and the
     * rules screen shows its text.
     */
    @Test
    fun closedOrSignedOutThePageSaysSoAndAsksForLogin() {
        signIn("13900000004")
        draw.open = false
        var page = open()
        waitUntil { page.findViewById<View>(R.id.layoutWhenNotOpen).visibility == View.VISIBLE }
        assertEquals(View.GONE, page.findViewById<View>(R.id.viewGroupLuckyDrawContent).visibility)

        draw.open = true
        resetSession()
        page = open() // the round shows without a session
        page.findViewById<View>(R.id.pastResultButton).performClick()
        waitUntil { true }
        assertNull(ShadowDialog.getLatestDialog())
        page.findViewById<View>(R.id.joinButton).performClick()
        assertEquals(LoginPathChooseActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)

        page.findViewById<View>(R.id.rulesButton).performClick()
        // The intent the rules button recorded is reused to start RulesActivity.
        val rules = Robolectric.buildActivity(RulesActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertTrue(rules.text(R.id.textView).startsWith("1、每期现金大奖赛免费报名参加"))
    }

    /**
     * Placed in a pager by showInAPager, the fragment must still load and show the current round.
     */
    @Test
    fun inAPagerThePageLoadsOnceItIsShown() {
        signIn("13900000006")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.showInAPager(LuckyDrawFragment())
        waitUntil { host.findViewById<TextView?>(R.id.textViewUnderway)?.text?.toString() == "第${draw.round}期现金大奖赛进行中" }
    }

    /**
     * Both calls pass only if replies landing on destroyed pages cause no failure. The number of
     * replies differs with the session, as the inline notes give.
     */
    @Test
    fun aRoundThatComesAfterThePageIsLeftIsDropped() {
        leaveBeforeTheReplies(1) // signed out: the round only
        signIn("13900000007")
        leaveBeforeTheReplies(3) // the open switch (twice) and the round
    }
}
