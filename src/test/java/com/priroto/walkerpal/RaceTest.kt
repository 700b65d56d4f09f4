/*
 * Robolectric tests of the race screens against the in-process StandInServer. Each test seeds
 * sign-ups and steps straight into server.state.race, builds an activity, then uses waitUntil to
 * pump the main looper until the network replies have filled the views. The server is started once
 * for the whole JVM, so its state persists from test to test. setUp therefore signs out, empties
 * the race entries and resets ShadowDialog before each test. That keeps counts such as 24 sign-ups
 * exact, and it keeps dialogs from earlier tests from satisfying latestDialog.
 */
package com.priroto.walkerpal

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priroto.walkerpal.modules.goal.CompetitionResultActivity
import com.priroto.walkerpal.modules.goal.RaceRulesActivity
import com.priroto.walkerpal.modules.goal.ReachGoalActivity
import com.priroto.walkerpal.modules.goal.alert.CommonNoticeAlert
import com.priroto.walkerpal.modules.goal.alert.CompetitionApplySuccessAlert
import com.priroto.walkerpal.modules.goal.alert.CompetitionResultAlert
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import standin.server.RaceRoutes
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class RaceTest {
    private val today = LocalDate.now()

    @Before
    fun setUp() {
        // Reading server forces its lazy start, which must happen before any server.state access
        // below.
        server
        resetSession()
        server.state.race.entries.clear()
        ShadowDialog.reset()
    }

    /**
     * Formats the period label as year, then zero-padded month and day, so it is always eight
     * digits; this is the form the screens print before each race's period suffix.
     */
    private fun period(day: LocalDate) = "%d%02d%02d".format(day.year, day.monthValue, day.dayOfMonth)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ReachGoalActivity.card(id: Int) = findViewById<View>(id)

    /**
     * reified lets the `is T` test check the real dialog class at run time, and isShowing skips a
     * dialog of that class that has already been dismissed.
     */
    private inline fun <reified T> latestDialog(): T {
        waitUntil { ShadowDialog.getLatestDialog() is T && ShadowDialog.getLatestDialog().isShowing }
        return ShadowDialog.getLatestDialog() as T
    }

    @Test
    fun recordsLoadPageByPageWithTotalsAndEachStatus() {
        // signIn returns the token, and userByToken finds the server-side user so entries can be
        // seeded for it directly.
        val user = server.state.userByToken(signIn("13800000101"))
        // tomorrow, today, yesterday, then 21 settled races; every other day reached
        for (ago in -1L..22L) {
            // ago runs from -1 to 22, giving 24 sign-ups for race 1. Steps are synced on the even
            // days 0, 2 … 22, but day 0 is still running, so only the 11 days from 2 to 22 count
            // as reached, and 11 × 3000 gives the 33000 total.
            server.state.race.signUp(user, 1, today.minusDays(ago))
            if (ago % 2 == 0L) server.state.race.syncSteps(user, today.minusDays(ago), 3000)
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), CompetitionResultActivity::class.java).putExtra("flag_type", 1)
        val screen = Robolectric.buildActivity(CompetitionResultActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recordRecyclerView)
        // The first page holds 20 rows; the test waits for row 4 to be bound as well, so its views
        // can be read.
        waitUntil { list.adapter!!.itemCount == 20 && list.findViewHolderForAdapterPosition(4) != null }

        val root = screen.window.decorView
        assertEquals("3000步 参赛记录", root.text(R.id.toolbarTitle))
        assertEquals(listOf("33000", "24", "11"), listOf(R.id.totalCoin, R.id.signupCount, R.id.reachCount).map { root.text(it) })
        assertEquals(33000, user.coins)
        val rows = (0..4).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // The rows are tomorrow, today, yesterday (not settled yet), two days ago (reached) and
        // three days ago (no steps), in that order.
        assertEquals(listOf("未开始", "进行中", "结算中", "已达标", "未达标"), rows.map { it.text(R.id.recordStatus) })
        // Races that have not started or are still running show a dash; settling and missed races
        // show 0.
        assertEquals(listOf("- -", "- -", "0", "3000", "0"), rows.map { it.text(R.id.myCoin) })
        // Tomorrow's row shows its period, the 3000 goal and its single entrant.
        assertEquals(listOf(period(today.plusDays(1)) + "期", "3000", "1人"), listOf(R.id.dayNum, R.id.countTotal, R.id.peopleTotal).map { rows[0].text(it) })

        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Loading more appends the remaining 4 of the 24 records.
        refresh.autoLoadMore()
        waitUntil { list.adapter!!.itemCount == 24 }
        // A second load with nothing left puts the no-more-data footer in the layout's last child.
        refresh.autoLoadMore()
        assertEquals("没有更多数据了", (refresh.getChildAt(refresh.childCount - 1) as TextView).text)
        // A refresh goes back to just the first page of 20.
        refresh.autoRefresh()
        waitUntil { list.adapter!!.itemCount == 20 }

        signIn("13800000102")
        // putExtra changes the same intent, so this screen opens the 10000-step records; the new
        // user has no entries, so the not-open layout appears.
        val empty = Robolectric.buildActivity(CompetitionResultActivity::class.java, intent.putExtra("flag_type", 2)).setup().get()
        waitUntil { empty.findViewById<View>(R.id.layoutWhenNotOpen).visibility == View.VISIBLE }
        assertEquals("10000步 参赛记录", empty.window.decorView.text(R.id.toolbarTitle))
    }

    @Test
    fun leavingTheRecordsEndsTheirPulse() {
        ShadowChoreographer.setPaused(true) // no frames: the pulse runs until it is stopped
        val screen = Robolectric.buildActivity(CompetitionResultActivity::class.java).setup()
        // After setup the adapter already holds a running pulse animator; the !! fails the test if
        // it is null.
        val pulse = screen.get().adapter.pulseAnimator!!
        assertTrue(pulse.isRunning)
        // Destroying the screen must stop the animator, or it would keep running with no frames to
        // end it.
        screen.pause().stop().destroy()
        assertFalse(pulse.isRunning)
    }

    @Test
    fun signingUpSyncsStepsShowsTheApplyDialogAndTheFeeNeedsCoins() {
        val user = server.state.userByToken(signIn("13800000103"))
        // The hub sends the sensor's 4200 steps to the server, which the test confirms through
        // steps(user, today).
        walk(4200)
        val hub = Robolectric.buildActivity(ReachGoalActivity::class.java).setup().get()
        waitUntil { hub.card(R.id.race3000).text(R.id.raceInfo).isNotEmpty() }
        assertEquals("今日步数：4200步", hub.window.decorView.text(R.id.stepsTextView))
        assertEquals(4200, server.state.race.steps(user, today))
        val next = period(today.plusDays(1))
        // The next period starts with 0 entrants; race 3000 is free, while race 10000 charges
        // 10000 coins.
        assertEquals("${next}期  已报名0人  免费报名", hub.card(R.id.race3000).text(R.id.raceInfo))
        assertEquals("${next}期  已报名0人  报名费10000金币", hub.card(R.id.race10000).text(R.id.raceInfo))

        // Signing up opens the apply dialog, then the card turns into a disabled signed-up button
        // with a pool of one entrant × 3000.
        hub.card(R.id.race3000).findViewById<View>(R.id.signUpButton).performClick()
        val applied = latestDialog<CompetitionApplySuccessAlert>()
        assertEquals("${next}期3000步达标赛", applied.findViewById<TextView>(R.id.titleDay)!!.text)
        assertTrue(applied.findViewById<TextView>(R.id.signUpBeginDesc)!!.text.endsWith("(00:00)"))
        waitUntil { hub.card(R.id.race3000).text(R.id.signUpButton) == "已报名" }
        assertFalse(hub.card(R.id.race3000).findViewById<View>(R.id.signUpButton).isEnabled)
        assertEquals("奖池 3000金币", hub.card(R.id.race3000).text(R.id.racePool))

        // The new user has no coins, so the paid race shows the not-enough-coins notice, and no
        // second entry is created.
        hub.card(R.id.race10000).findViewById<View>(R.id.signUpButton).performClick()
        val notice = latestDialog<CommonNoticeAlert>()
        assertEquals("金币不足，报名需要10000金币", notice.findViewById<TextView>(R.id.noticeContent)!!.text)
        assertEquals(1, server.state.race.entries.count { it.user == user })
    }

    @Test
    fun aSettledRaceShowsItsResultOnceAndSignsUpForTheNext() {
        val user = server.state.userByToken(signIn("13800000104"))
        val other = server.state.newUser()
        val raceDay = today.minusDays(3)
        // Two entrants make a 6000 pool (2 × 3000); only the user syncs 3500 steps, so that user
        // is the single reacher and receives all 6000.
        server.state.race.signUp(user, 1, raceDay)
        server.state.race.signUp(other, 1, raceDay)
        server.state.race.syncSteps(user, raceDay, 3500)

        // Opening the hub finds the settled race and shows its result dialog without any tap.
        Robolectric.buildActivity(ReachGoalActivity::class.java).setup()
        val result = latestDialog<CompetitionResultAlert>()
        assertEquals("恭喜您\n${period(raceDay)}期3000步达标赛已达标\n6000奖励金已发放到账户",
            result.findViewById<TextView>(R.id.competitionResultText)!!.text)
        assertEquals("达标人数：1人\n总奖池：6000", result.findViewById<TextView>(R.id.competitionResultDesc)!!.text)
        // Confirming the result signs the user up for tomorrow's race and shows the apply dialog.
        result.findViewById<View>(R.id.successEnsureBtn)!!.performClick()
        latestDialog<CompetitionApplySuccessAlert>()
        assertEquals(today.plusDays(1), server.state.race.entries.last { it.user == user }.raceDay)

        // After a reset, a second hub must show no dialog at all: each result is shown only once.
        ShadowDialog.reset()
        val again = Robolectric.buildActivity(ReachGoalActivity::class.java).setup().get()
        waitUntil { again.card(R.id.race3000).text(R.id.signUpButton) == "已报名" }
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun rulesPageShowsThePoolPerEntrantTheServerSent() {
        signIn("13800000105")
        // The server's per-entrant coins, set apart from the rules page's own fallbacks (3000, 10000).
        intArrayOf(0, 2500, 8000).copyInto(RaceRoutes.CONTRIBUTION)
        try {
            val hub = Robolectric.buildActivity(ReachGoalActivity::class.java).setup().get()
            waitUntil { hub.card(R.id.race3000).text(R.id.raceInfo).isNotEmpty() }
            hub.findViewById<View>(R.id.rulesButton).performClick()
            // Robolectric records the started intent without running it, so the rules screen is
            // built from that intent by hand.
            val intent = shadowOf(hub).nextStartedActivity
            val rules = Robolectric.buildActivity(RaceRulesActivity::class.java, intent).setup().get()
            val text = rules.findViewById<TextView>(R.id.textView).text
            assertTrue(text.contains("(1) 3000步：红包总额=报名人数x2500金币"))
            assertTrue(text.contains("(2) 10000步：红包总额=报名人数x8000金币"))
        } finally {
            // Restores the default values so later tests in the same JVM see 3000 and 10000 again.
            intArrayOf(0, 3000, 10000).copyInto(RaceRoutes.CONTRIBUTION)
        }
    }
}
