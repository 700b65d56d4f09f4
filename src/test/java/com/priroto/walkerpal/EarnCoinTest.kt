/*
 * These Robolectric tests drive the earn-coin tab of MainActivity against the server state kept in
 * server.state. Each test signs in a new user if it needs one, opens the tab, taps task rows or
 * hotspot tiles, and checks task states, coin totals, dialogs, toasts and the next started
 * activity. The tab's task list is the static EarnCoinFragment.taskList, which loads from the
 * server asynchronously, so every read waits on it first. setUp and tearDown reset the session,
 * dialogs, remote config and step count, so each test starts from a signed-out, zero-step state.
 */
package com.priroto.walkerpal

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.walker.core.common.UserSession
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.earncoin.EarnCoinFragment
import com.priroto.walkerpal.modules.goal.ReachGoalActivity
import com.priroto.walkerpal.modules.home.alert.GetCoinSuccessAlert
import com.priroto.walkerpal.modules.home.view.TaskStatus
import com.priroto.walkerpal.modules.home.view.TaskType
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.luckydraw.LuckyDrawActivity
import com.priroto.walkerpal.modules.me.InviteCodeActivity
import com.priroto.walkerpal.modules.morningevening.MorningEveningActivity
import com.priroto.walkerpal.modules.tigermachine.TigerMachineActivity
import com.priroto.walkerpal.modules.withdraw.WithdrawActivity
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.ServerState
import java.time.LocalDate

/**
 * The counter rises once per created user, so phone numbers never repeat within a run: the first
 * is 13510000001.
 */
private var earnPhones = 0

@RunWith(RobolectricTestRunner::class)
class EarnCoinTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // The bare reference makes sure server is set up before the session is reset.
        server
        resetSession()
        ShadowDialog.reset()
        // Marking the new-user red packet as already shown keeps its dialog from covering the tab.
        MMKV.defaultMMKV().putBoolean("MMKV_KEY_HAS_SHOW_RED_PACKET", true)
    }

    @After
    fun tearDown() {
        closeScreens()
        clearRemote()
        // Steps go back to zero, so a later test never starts with this test's walking.
        walk(0)
    }

    private fun user(): ServerState.User {
        // Signing in with the new phone returns a token, which is turned back into the server's
        // record for that user.
        val user = server.state.userByToken(signIn("1351000%04d".format(++earnPhones)))
        // The day is marked as signed, so the automatic daily check-in does not add coins or a
        // dialog of its own.
        server.state.tasks.of(user).signed.add(LocalDate.now())
        return user
    }

    private fun openEarn() {
        main = openMain()
        // The earn-coin tab is reached through the exchange menu item.
        main.selectTab(R.id.menuExchange)
    }

    /**
     * Views are looked up under the fragment's own view, so a call fails if the tab has not been
     * created.
     */
    private fun view(id: Int): View = main.earnCoinFragment.requireView().findViewById<View>(id)!!

    private fun task(type: TaskType) = EarnCoinFragment.taskList.first { it.group == type }

    /** Taps the row of the task (waits for the list to hold it) and returns its state before the tap. */
    private fun tap(type: TaskType): TaskStatus {
        waitUntil { EarnCoinFragment.taskList.any { it.group == type } }
        val list = view(R.id.taskRecyclerView) as RecyclerView
        // The state is read before the click, because the click may change it.
        val state = task(type).state
        // The row is found by the task's index in the static list, which must match the adapter
        // position.
        list.findViewHolderForAdapterPosition(EarnCoinFragment.taskList.indexOf(task(type)))!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return state
    }

    private fun hotspot(position: Int) {
        val row = view(R.id.activityRecyclerView) as RecyclerView
        // An unbound tile is taken to be off screen to the right; one scroll of the row's width is
        // expected to bring it in.
        if (row.findViewHolderForAdapterPosition(position) == null) row.scrollBy(row.width, 0)


        // The !! fails the test if the tile is still unbound after the one scroll.
        row.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun coinDialog(title: String) = waitUntil {
        // Only a showing coin dialog with this exact title counts, so an older dialog with another
        // title cannot satisfy the wait.
        ShadowDialog.getShownDialogs().any { it is GetCoinSuccessAlert && it.isShowing && it.findViewById<TextView>(R.id.getCoinTitle)!!.text == title }
    }

    @Test
    fun theTaskListShowsEachTasksStateAndClaimsItsCoins() {
        openEarn()
        // Before any sign-in, tapping the phone-binding task opens the login chooser; the state
        // returned by tap is not needed here.
        assertEquals(LoginPathChooseActivity::class.java.name, tap(TaskType.BIND_PHONE).let { main.startedNext() })

        val user = user()
        // 2500 steps is enough for the 2000-step task but not the 6000-step one, as the two
        // assertions below check.
        walk(2500)
        main.earnCoinFragment.refreshPage()
        waitUntil { task(TaskType.BIND_PHONE).state == TaskStatus.CAN_RECEIVE }
        assertEquals(TaskStatus.CAN_RECEIVE, task(TaskType.STEPS_2000).state)
        assertEquals(TaskStatus.WAIT_COMPLETE, task(TaskType.STEPS_6000).state)
        assertEquals(TaskStatus.NOT_STARTED, task(TaskType.BIND_WECHAT).state)
        assertEquals(TaskStatus.NOT_ENOUGH, task(TaskType.WALK_ONE_THOUSAND_STEPS).state)

        tap(TaskType.BIND_PHONE)
        coinDialog("绑定手机号")
        assertEquals(1000, user.coins)
        // The tab's own coin counter must show the new total, not only the server.
        assertEquals("1000", (view(R.id.currentCoinsTextView) as TextView).text)
        waitUntil { task(TaskType.BIND_PHONE).state == TaskStatus.COMPLETED }

        tap(TaskType.WATCH_VIDEO)
        coinDialog("看视频领金币")
        // Doubling the video reward brings the total from 1000 to 1600, so the video paid 300 and
        // the doubling another 300.
        ShadowDialog.getShownDialogs().last { it is GetCoinSuccessAlert }.findViewById<View>(R.id.doubleCoinButton)!!.performClick()
        coinDialog("翻倍成功")
        assertEquals(1600, user.coins)
        // The doubled task's id is recorded in today's server record.
        assertTrue(server.state.tasks.of(user).today().tasksDoubled.contains(26))

        tap(TaskType.BIND_WECHAT)
        // The Robolectric device has no WeChat installed, so binding WeChat only shows a toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        tap(TaskType.INPUT_INVITE_CODE)
        assertEquals(InviteCodeActivity::class.java.name, main.startedNext())
        tap(TaskType.WALK_ONE_THOUSAND_STEPS)
        assertEquals(ReachGoalActivity::class.java.name, main.startedNext())
        tap(TaskType.INVITE_FRIEND)
        // Inviting a friend shows an alert about the invite code instead of starting a screen.
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<SimpleAlert>().last().title.contains("邀请码"))
        // These two tasks are found by title, since the test looks them up by title and not by
        // task type.
        for ((title, screen) in listOf("百元大奖赛" to LuckyDrawActivity::class.java, "幸运抽奖" to TigerMachineActivity::class.java)) {
            tap(EarnCoinFragment.taskList.first { it.title == title }.group)
            assertEquals(screen.name, main.startedNext())
        }

        view(R.id.withdrawClickView).performClick()
        assertEquals(WithdrawActivity::class.java.name, main.startedNext())
    }

    @Test
    fun eachHotspotOpensItsOwnFeature() {
        // Tiles are ordered by their configured values from highest to lowest, so morning comes
        // first, at position 0, and the app wall last, at position 5.
        remote("hotspots_morning" to 6, "hotspots_100yuan" to 5, "hotspots_tiger" to 4, "hotspots_walkrace" to 3,
            "hotspots_checkin" to 2, "hotspots_wall" to 1)
        openEarn()
        hotspot(0)
        assertEquals(MorningEveningActivity::class.java.name, main.startedNext())
        hotspot(1)
        assertEquals(LuckyDrawActivity::class.java.name, main.startedNext())
        hotspot(2)
        assertEquals(TigerMachineActivity::class.java.name, main.startedNext())
        hotspot(3)
        assertEquals(ReachGoalActivity::class.java.name, main.startedNext())
        hotspot(4)
        // No user is signed in yet, so the check-in tile at position 4 opens the login chooser.
        assertEquals(LoginPathChooseActivity::class.java.name, main.startedNext())

        // An install on the app wall is paid when the wall closes.
        val user = user()
        // One recorded install is waiting to be paid when the wall is opened next.
        MMKV.defaultMMKV().putInt("MMKV_KEY_WALL_INSTALL_COUNT", 1)
        hotspot(5)
        coinDialog("应用墙金币已到账")
        // The install pays 3000 coins, and the stored count goes back to 0, so the same install is
        // never paid twice.
        assertEquals(3000, user.coins)
        assertEquals(0, MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_INSTALL_COUNT", -1))
    }

    @Test
    fun theSignInHotspotDoublesTodaysCheckInOnce() {
        // Only the check-in tile is configured, so it is the one at position 0.
        remote("hotspots_checkin" to 1)
        val user = user()
        openEarn()
        // The title is read again on each call, because the holder may be rebound as the tile
        // changes state.
        val title = { (view(R.id.activityRecyclerView) as RecyclerView).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<TextView>(R.id.activityTitle).text.toString() }
        waitUntil { title() == "签到翻倍" }
        hotspot(0)
        // The doubling pays 28 coins.
        waitUntil { user.coins == 28 }
        waitUntil { title() == "已签到" }
        // A second tap only shows a toast and pays nothing, so the total stays at 28.
        hotspot(0)
        assertEquals("今日已签到", ShadowToast.getTextOfLatestToast())
        assertEquals(28, user.coins)
    }

    @Test
    fun theTaskRowsFollowTheirTasksWhenReusedAndWhenTheListEmpties() {
        user()
        openEarn()
        waitUntil { EarnCoinFragment.taskList.any { it.group == TaskType.MY_STEPS } }
        val list = view(R.id.taskRecyclerView) as RecyclerView
        // The walk task's row is used because its coin count is hidden, as the next check shows.
        val walkRow = EarnCoinFragment.taskList.indexOf(task(TaskType.WALK_ONE_THOUSAND_STEPS))
        waitUntil { list.findViewHolderForAdapterPosition(walkRow) != null }
        val row = list.findViewHolderForAdapterPosition(walkRow)!!
        val coins = row.itemView.findViewById<TextView>(R.id.taskCoins)
        assertEquals(View.GONE, coins.visibility)
        // the list reuses that row for the app trial, whose 3000 coins show
        main.earnCoinFragment.taskAdapter.bindViewHolder(row, EarnCoinFragment.taskList.indexOf(task(TaskType.MY_STEPS)))
        assertEquals("+3000", coins.text.toString())
        assertEquals(View.VISIBLE, coins.visibility)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.coinIcon).visibility)

        // the server offers no tasks: the shown rows go too
        val offered = LinkedHashMap(server.state.tasks.tasks)
        server.state.tasks.tasks.clear()
        try {
            main.earnCoinFragment.refreshPage()
            // Both the static list and the shown rows must empty, so stale rows cannot stay on
            // screen.
            waitUntil { EarnCoinFragment.taskList.isEmpty() && list.childCount == 0 }
        } finally {
            // The tasks go back even if the wait fails, because server.state is read by the other
            // tests.
            server.state.tasks.tasks.putAll(offered)
        }
    }

    @Test
    fun coinsThatComeAfterTheTabsViewIsGoneStayInTheSession() {
        val user = user()
        openEarn()
        // The server now holds 555 coins, which differs from anything the tab has already shown.
        user.coins = 555
        // the tab asks for the coins, and its view goes (as a pager that lets the page go does) before the reply
        main.earnCoinFragment.requestCoinsInfo()
        // commitNow detaches the fragment at once, so its view is gone before the coin reply can
        // arrive.
        main.supportFragmentManager.beginTransaction().detach(main.earnCoinFragment).commitNow()
        // The reply must still reach UserSession even though no view is left to show it.
        waitUntil { UserSession.coins == 555 }
    }
}
