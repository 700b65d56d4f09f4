/*
 * These Robolectric tests drive the home tab of MainActivity: the step-to-coin button, the random
 * coin bubbles, the automatic daily check-in, the half-hour double-coin timer, the breakthrough
 * levels, the red packets and the withdraw and turntable entries. Each test may sign in a fresh
 * user, opens MainActivity with openMain, reads or clicks views under homeFragment, and waits on
 * dialogs, toasts, MMKV keys or the server's per-user records. Because replies arrive
 * asynchronously, checks wait through waitUntil, and timers move only when the main looper is
 * idled for a set time. setUp and tearDown reset the session, dialogs, remote config, ad failure
 * and steps, so tests do not affect each other.
 */
package com.priroto.walkerpal

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.walker.core.common.UserSession
import com.priroto.walkerpal.modules.home.HomeFragment
import com.priroto.walkerpal.modules.home.alert.CheckInAlert
import com.priroto.walkerpal.modules.home.alert.GetCoinSuccessAlert
import com.priroto.walkerpal.modules.home.alert.GetCoinsLimitAlert
import com.priroto.walkerpal.modules.home.alert.GetRandomCoinSuccessAlert
import com.priroto.walkerpal.modules.home.alert.RedPacketAlert
import com.priroto.walkerpal.modules.home.alert.RedPacketGotAlert
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.turntable.TurntableActivity
import com.priroto.walkerpal.modules.withdraw.WithdrawActivity
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.ads.StandInAds
import standin.server.ServerState
import walk.app.core.ui.account.LoginEvent
import java.time.Duration
import java.time.LocalDate

/**
 * The counter gives each user a new phone number: the first is 13700000001.
 */
private var homePhones = 0

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // The bare reference makes sure server is set up before the session is reset.
        server
        resetSession()
        ShadowDialog.reset()
        // Marking the new-user red packet as shown keeps its dialog away, except in the test that
        // clears this flag.
        MMKV.defaultMMKV().putBoolean("MMKV_KEY_HAS_SHOW_RED_PACKET", true)
    }

    @After
    fun tearDown() {
        closeScreens()
        clearRemote()
        // Ad loading is set back to succeeding even if a test stopped part way through.
        StandInAds.failLoads = false
        walk(0)
    }

    private fun user(signedToday: Boolean = false): ServerState.User {
        val user = server.state.userByToken(signIn("1370000%04d".format(++homePhones)))
        // Marking today as signed stops the automatic check-in from paying coins or showing its
        // dialog; the check-in test leaves this off.
        if (signedToday) server.state.tasks.of(user).signed.add(LocalDate.now())
        return user
    }

    private fun view(id: Int): View = main.homeFragment.requireView().findViewById<View>(id)!!

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    private fun click(id: Int) {
        view(id).performClick()
        // Idling after the click lets posted work and dialogs appear before the next check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private inline fun <reified T : Dialog> dialog(): T {
        // The type check is reified, so each call waits for a showing dialog of the asked type.
        waitUntil { ShadowDialog.getShownDialogs().any { it is T && it.isShowing } }
        // Of several matching dialogs, the latest one still showing is returned.
        return ShadowDialog.getShownDialogs().filterIsInstance<T>().last { it.isShowing }
    }


    private fun Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Waits for the coin dialog with the title. */
    private fun coinDialog(title: String) = waitUntil {
        ShadowDialog.getShownDialogs().any { it is GetCoinSuccessAlert && it.isShowing && it.text(R.id.getCoinTitle) == title }
    }

    /**
     * The home counter must show the server's total as plain digits.
     */
    private fun coinsShown(user: ServerState.User) = waitUntil { text(R.id.currentCoinsTextView) == "${user.coins}" }

    @Test
    fun stepsShowAndTurnIntoCoinsInEachButtonStateUpToTheDailyLimit() {
        main = openMain()
        // Signed out, the main button asks the user to log in and opens the login chooser.
        assertEquals("请登录", text(R.id.mainButton))
        click(R.id.mainButton)
        assertEquals(LoginPathChooseActivity::class.java.name, main.startedNext())

        val user = user(signedToday = true)
        walk(500)
        // Posting LoginEvent makes the home page reload for the user who has just signed in.
        EventBus.getDefault().post(LoginEvent())
        waitUntil { text(R.id.mainButton) == "领取金币" }
        assertEquals("500 步", text(R.id.todayStepCount))
        click(R.id.mainButton)
        // 500 steps claim 50 coins, so the server records 50 step coins for today.
        waitUntil { server.state.tasks.of(user).today().stepCoins == 50 }
        coinsShown(user)
        val alert = dialog<GetCoinSuccessAlert>()
        assertEquals("50金币", alert.text(R.id.getMoney))
        alert.findViewById<View>(R.id.doubleCoinButton)!!.performClick()
        // Doubling adds the same 50 again, so the total is 100.
        waitUntil { user.coins == 100 }

        main.homeFragment.refreshPage()
        waitUntil { text(R.id.mainButton) == "继续加油" }
        // With ads failing to load, the button shows its encouragement toast instead of an ad.
        StandInAds.failLoads = true
        click(R.id.mainButton)
        assertEquals("多多运动赚金币", ShadowToast.getTextOfLatestToast())
        StandInAds.failLoads = false

        // At the 500-to-50 rate, 70500 steps would be worth 7050 coins, but the day's step coins
        // stop at 6000.
        walk(70500)
        main.homeFragment.refreshPage()
        waitUntil { text(R.id.mainButton) == "领取金币" }
        click(R.id.mainButton)
        // Confirming the limit dialog is what makes the capped claim go through.
        dialog<GetCoinsLimitAlert>().findViewById<View>(R.id.confirmButton)!!.performClick()
        waitUntil { server.state.tasks.of(user).today().stepCoins == 6000 }
        main.homeFragment.refreshPage()
        // Once the cap is reached, the button shows its reached-for-today text and only toasts
        // when pressed.
        waitUntil { text(R.id.mainButton) == "今日已达标" }
        click(R.id.mainButton)
        assertEquals("今日领取已达上限，明天再来", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun randomCoinBubblesPayOnceADayUpToTheDailyCap() {
        val user = user(signedToday = true)
        main = openMain()
        // The four bubble amounts come from the server's own rule for this user and day, indexed 0
        // to 3 from the top-left bubble.
        val bubbles = (0..3).map { server.state.tasks.bubbleCoins(user, LocalDate.now(), it) }
        waitUntil { text(R.id.coinLeftTop) == "${bubbles[0]}" }
        assertEquals("${bubbles[3]}", text(R.id.coinRightBottom))

        click(R.id.coinLeftTop)
        waitUntil { user.coins == bubbles[0] }
        coinsShown(user)
        // A paid bubble is hidden with GONE.
        assertEquals(View.GONE, view(R.id.coinLeftTop).visibility)
        val random = dialog<GetRandomCoinSuccessAlert>()
        assertEquals("${bubbles[0]}", random.text(R.id.getMoney).filter { it.isDigit() })
        // The amount paid by bubbles today is kept under this MMKV key.
        assertEquals(bubbles[0], MMKV.defaultMMKV().getInt("MMKV_TODAY_GOT_RANDOM_COINS", 0))
        random.findViewById<View>(R.id.doubleCoinButton)!!.performClick()
        waitUntil { user.coins == 2 * bubbles[0] }

        // The cap is set to one coin below the second bubble, so taking that bubble would exceed
        // it and bring up the limit dialog.
        remote("random_coins_limit" to bubbles[1] - 1)

        click(R.id.coinLeftBottom)
        val giveUp = dialog<GetCoinsLimitAlert>()
        // Giving up closes the limit dialog without paying; the bubble stays visible and the
        // server still holds only bubble 0.
        giveUp.findViewById<View>(R.id.giveUpButton)!!.performClick()
        click(R.id.coinLeftBottom)
        val limit = dialog<GetCoinsLimitAlert>()
        assertFalse(giveUp.isShowing)
        assertEquals(View.VISIBLE, view(R.id.coinLeftBottom).visibility)
        assertEquals(setOf(0), server.state.tasks.of(user).today().bubbles.keys)
        // Confirming the limit dialog pays the second bubble in full.
        limit.findViewById<View>(R.id.confirmButton)!!.performClick()
        waitUntil { user.coins == 2 * bubbles[0] + bubbles[1] }

        main.homeFragment.refreshPage()
        // After the refresh, with the cap reached, the bubbles are shown as INVISIBLE instead of
        // being removed with GONE.
        waitUntil { view(R.id.coinLeftBottom).visibility == View.INVISIBLE }
        assertEquals(View.INVISIBLE, view(R.id.coinLeftTop).visibility)
    }

    @Test
    fun theDailySignInIsAutomaticAndItsDialogDoublesTheCoins() {
        val user = user()
        main = openMain()
        waitUntil { ShadowDialog.getShownDialogs().any { it is CheckInAlert } }
        val alert = dialog<CheckInAlert>()
        // The first day of check-in pays 28 coins, as soon as the home page opens.
        assertEquals("已签到1天, 获得28金币", alert.text(R.id.getMoney))
        assertEquals(28, user.coins)
        assertTrue(server.state.tasks.of(user).signed.contains(LocalDate.now()))

        alert.findViewById<View>(R.id.doubleButton)!!.performClick()
        coinDialog("翻倍成功")
        // Doubling the check-in adds another 28, giving 56.
        assertEquals(56, user.coins)

        // The dialog record is cleared, so the check below sees only dialogs shown after the
        // refresh.
        ShadowDialog.reset()
        main.homeFragment.refreshPage()
        // The refresh has landed once every day up to today reads as checked.
        waitUntil { main.homeFragment.signList.all { it.day > 0 || it.status.name == "CHECKED" } }
        // A day that is already checked in shows no second dialog and pays no more coins.
        assertTrue(ShadowDialog.getShownDialogs().none { it is CheckInAlert })
        assertEquals(56, user.coins)
    }

    @Test
    fun theDoubleCoinButtonRunsForHalfAnHour() {
        main = openMain()
        click(R.id.doubleCoinAnimation)
        // Signed out, the double-coin button opens the login chooser.
        assertEquals(LoginPathChooseActivity::class.java.name, main.startedNext())

        user(signedToday = true)
        click(R.id.doubleCoinAnimation)

        // The first tick may still read 00:30:00; the looper's clock moves only when told to.
        waitUntil { text(R.id.nextFetchTime).startsWith("00:") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(text(R.id.nextFetchTime).startsWith("00:29:"))
        assertEquals("接下来拼命赚金币吧，全部双倍哦~", ShadowToast.getTextOfLatestToast())
        // The start time is stored as wall-clock milliseconds just now, within one minute.
        assertTrue(System.currentTimeMillis() - MMKV.defaultMMKV().getLong("MMKV_LAST_DOUBLE_TIME", 0) < 60000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29))
        // After another 29 minutes on the looper, the countdown shows under ten minutes.
        assertTrue(text(R.id.nextFetchTime).startsWith("00:0"))

        // The window is measured on the wall clock, which the looper's clock does not move.
        MMKV.defaultMMKV().putLong("MMKV_LAST_DOUBLE_TIME", System.currentTimeMillis() - Duration.ofMinutes(30).toMillis())
        // One more looper tick is enough for the countdown to see the stored time and go back to
        // its start label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals("开启双倍", text(R.id.nextFetchTime))
    }

    @Test
    fun breakthroughLevelsPayInTurn() {
        val user = user(signedToday = true)
        main = openMain()
        assertEquals("当前关卡", text(R.id.firstDesc))
        // Clearing the current level pays 1000 coins and moves the current mark to the next level.
        click(R.id.firstLayout)
        waitUntil { user.coins == 1000 }
        coinsShown(user)
        // The day's count of cleared levels is also kept in MMKV.
        assertEquals(1, MMKV.defaultMMKV().getInt("MMKV_BREAKTHROUGH_TODAY_COUNT", 0))
        assertEquals("已过关", text(R.id.firstDesc))
        assertEquals("当前关卡", text(R.id.secondDesc))
        // A click on the fifth level's layout still pays the next level in turn, 2000 more for a
        // 3000 total, and makes 2 breakthroughs on the server.
        click(R.id.fivthLayout)
        waitUntil { user.coins == 3000 }
        assertEquals(2, server.state.tasks.of(user).today().breakthroughs)
    }

    @Test
    fun theNewUserAndThePeriodicRedPacketsPay() {
        MMKV.defaultMMKV().putBoolean("MMKV_KEY_HAS_SHOW_RED_PACKET", false)
        val user = user(signedToday = true)
        main = openMain()
        // With the shown flag cleared, opening the home page brings up the new-user red packet.
        waitUntil { ShadowDialog.getShownDialogs().any { it is RedPacketGotAlert } }
        dialog<RedPacketGotAlert>().findViewById<View>(R.id.confirmButton)!!.performClick()
        coinDialog("新人红包已到账")
        // The new-user packet pays 3000 coins, and the server records the task as done for good.
        assertEquals(3000, user.coins)
        assertTrue(server.state.tasks.of(user).doneForGood.contains(15))
        val coins = dialog<GetCoinSuccessAlert>()
        val close = coins.findViewById<TextView>(R.id.closeButton)!!
        // The coin dialog's close button counts down from 3 and cannot be clicked until 3 seconds
        // have passed.
        assertEquals("3", close.text.toString())
        assertFalse(close.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(close.isClickable)
        close.performClick()
        assertFalse(coins.isShowing)

        // The settings switch the periodic red packet on, with at most one a day and no wait
        // between packets.
        remote("s_redpocket_enable" to 1, "s_redpocket_days" to 2, "s_redpocket_count" to 1, "s_redpocket_interval_seconds" to 0)
        // The last show time is set one second ago, so the next packet is already due.
        MMKV.defaultMMKV().putLong("MMVK_USER_RED_LAST_SHOW_TIME", System.currentTimeMillis() - 1000)
        main.homeFragment.refreshPage()
        // The packet appears only after the page has waited for some seconds, so the looper is
        // moved 7 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        val packet = dialog<RedPacketAlert>()
        packet.findViewById<View>(R.id.confirmButton)!!.performClick()
        coinDialog("红包金币已到账")
        assertEquals(1, server.state.tasks.of(user).today().redPackets)
        // The periodic packet pays its own amount on top of the earlier 3000.
        assertEquals(3000 + packet.amount, user.coins)

        ShadowDialog.reset()
        main.homeFragment.refreshPage()
        // The day's single packet has been used, so a new 7-second wait brings none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        assertTrue(ShadowDialog.getShownDialogs().none { it is RedPacketAlert })
    }

    @Test
    fun theWithdrawLabelAndEntryAndTheTurntableEntry() {
        val app = RuntimeEnvironment.getApplication()
        // The install time is set to now, so the app counts as newly installed for the withdraw
        // label.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = System.currentTimeMillis()
        // The configured flag turns on the special withdraw label, which the home page shows once
        // it loads.
        remote("0.3_cashout_tips_enable" to 1)
        user(signedToday = true)
        main = openMain()
        waitUntil { text(R.id.withdrawTextView) == "0.3元秒提" }
        click(R.id.withdrawClickView)
        assertEquals(WithdrawActivity::class.java.name, main.startedNext())

        assertEquals(View.VISIBLE, view(R.id.turnImg).visibility)
        click(R.id.turnImg)
        assertEquals(TurntableActivity::class.java.name, main.startedNext())
        // Opening the turntable leaves the user signed in.
        assertTrue(UserSession.isLoggedIn())
    }

    @Test
    fun aHomePageThatAPagerMarksVisibleBeforeItIsAddedLoadsWhenShown() {
        val user = user(signedToday = true)
        // The user's coins are set to a value the page can only get from the server.
        user.coins = 4321
        main = openMain()
        val home = HomeFragment()
        // The pager marks the page visible before adding it, which must not stop the page from
        // loading once its view exists.
        main.showInAPager(home)
        waitUntil { home.view?.findViewById<TextView>(R.id.currentCoinsTextView)?.text == "4321" }
    }
}
