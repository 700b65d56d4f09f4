/*
 * Tests the withdraw screen against the test server's state, from tier choice through the alert
 * each attempt ends in, plus the records page. Every test signs in a fresh user with a unique
 * phone and a WeChat id, then sets coins, bindings, bans or payout flags directly on the server
 * state. It then opens a new screen and waits for the balance and the six tiers to load. A tap on
 * withdraw resets the shown dialogs and waits for the SimpleAlert whose title is asserted. Some
 * refusals come from the screen's own checks, which fire before anything reaches the server.
 */
package com.priroto.walkerpal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.walker.core.common.UserSession
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.login.PhoneNumOperationActivity
import com.priroto.walkerpal.modules.withdraw.WithdrawActivity
import com.priroto.walkerpal.modules.withdraw.WithdrawRecordActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.ServerState
import standin.server.WithdrawState
import walk.app.core.common.UserInfo

/**
 * Counts users made in this process, so each test's phone number differs from every earlier one.
 */
private var phones = 0

@RunWith(RobolectricTestRunner::class)
class WithdrawTest {

    @Before
    fun setUp() {
        server
        resetSession()
        ShadowDialog.reset()
        // The session rate starts at 10000 in every test, so changes such as the one in the rate
        // test do not leak.
        UserSession.rate = 10000
    }

    /** A signed-in user with a phone, a WeChat account and the coins. */
    private fun user(coins: Int): ServerState.User {
        // signIn's result is looked up as a token; the counter is zero-padded to four digits, so
        // the first user gets a number ending in 0001.
        val user = server.state.userByToken(signIn("1360000%04d".format(++phones)))
        user.wechatId = "wx${user.id}"
        user.coins = coins
        return user
    }

    /** Opens the screen and waits for the user's coins and the tiers. */
    private fun open(user: ServerState.User): WithdrawActivity {
        val screen = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        // The screen counts as ready only when all six tiers are in the grid and the balance label
        // shows the user's coins.
        waitUntil { tiers(screen).adapter?.itemCount == 6 && screen.findViewById<TextView>(R.id.coinCount).text == "${user.coins}" }
        return screen
    }

    private fun tiers(screen: WithdrawActivity) = screen.findViewById<RecyclerView>(R.id.withdrawMoneyGrid)

    private fun WithdrawActivity.pick(position: Int) {
        // The holder is awaited because the grid may not have laid out that position yet.
        waitUntil { tiers(this).findViewHolderForAdapterPosition(position) != null }
        tiers(this).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.contentView).performClick()
    }

    /** Taps withdraw and returns the title of the alert it ends in. */
    private fun WithdrawActivity.withdraw(): String {
        // Resetting first means the latest dialog can only be the one this tap produces.
        ShadowDialog.reset()
        findViewById<View>(R.id.withdrawButton).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        return (ShadowDialog.getLatestDialog() as SimpleAlert).title
    }

    @Test
    fun aCoveredWithdrawLowersTheBalanceAndShowsInTheRecords() {
        val user = user(60000)
        val screen = open(user)
        assertEquals("60000", screen.findViewById<TextView>(R.id.coinCount).text)
        screen.pick(2)
        // Tier 2 costs 50000 coins; at a rate of 10000 coins per unit that is the "5" recorded
        // below.
        assertEquals("50000", screen.findViewById<TextView>(R.id.needCoinsTextView).text)

        assertEquals("提现成功，请注意查收微信到账情况", screen.withdraw())
        // 60000 − 50000 leaves 10000, shown once the screen reloads the balance.
        waitUntil { screen.findViewById<TextView>(R.id.coinCount).text == "10000" }
        assertEquals(10000, user.coins)
        assertEquals("5", server.state.withdraws.recordsOf(user)[0].amount)

        screen.findViewById<View>(R.id.menu).performClick()
        assertEquals(WithdrawRecordActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        val records = Robolectric.buildActivity(WithdrawRecordActivity::class.java).setup().get()
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("微信提现", row.findViewById<TextView>(R.id.withdrawTitle).text)
        assertEquals("+5", row.findViewById<TextView>(R.id.withdrawMoney).text)
        assertEquals("提现成功", row.findViewById<TextView>(R.id.operation).text)
        assertEquals(View.GONE, records.findViewById<View>(R.id.noRecordTextView).visibility)
    }

    @Test
    fun theServersRefusalsShowTheirMessages() {
        val user = user(500000)
        server.state.withdraws.banned.add(user.id)
        // A banned account gets the server's refusal even though the balance covers the tier.
        assertEquals("账户不存在或已被封禁", open(user).apply { pick(2) }.withdraw())
        server.state.withdraws.banned.remove(user.id)

        val phone = user.phone
        // With the phone cleared the server asks for a phone binding, and the alert's ok button
        // goes to phone binding.
        user.phone = ""
        var screen = open(user).apply { pick(2) }
        assertEquals("为了您的资金安全，提现需要绑定手机号", screen.withdraw())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        assertEquals(PhoneNumOperationActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        user.phone = phone

        user.wechatId = ""
        assertEquals("为了您的资金安全，提现需要绑定微信", open(user).apply { pick(2) }.withdraw())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        // With no WeChat account bound, ok tries WeChat, and Robolectric has no WeChat client
        // installed, so it shows this toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        user.wechatId = "wx"

        screen = open(user).apply { pick(2) }
        // Coins are lowered after the screen has loaded 500000, so the screen's own balance check
        // passes and the server refuses.
        user.coins = 100
        assertEquals("金币不足", screen.withdraw())
        user.coins = 500000

        server.state.withdraws.payoutOpen = false
        // Closing payouts makes the server fail the request, and the alert shows its error code
        // 8007.
        assertEquals("提现失败，错误码：8007", open(user).apply { pick(2) }.withdraw())
        server.state.withdraws.payoutOpen = true

        screen = open(user).apply { pick(3) }
        // Tier 3 goes to review instead of being paid at once, and its record is stored with
        // REVIEWING.
        assertEquals("提现申请已提交", screen.withdraw())
        assertEquals(WithdrawState.REVIEWING, server.state.withdraws.recordsOf(user)[0].status)
        // Any further withdraw that day is refused, whatever the tier.
        assertEquals("一天只能提现一次，今日已经提现过", open(user).apply { pick(2) }.withdraw())
        // 500000 − 300000 = 200000: the tier-3 amount stays deducted while it is under review.
        assertEquals(300000, user.coins)
    }

    @Test
    fun theScreensOwnChecksStopAWithdrawBeforeTheServer() {
        val user = user(20000)
        MMKV.defaultMMKV().putInt("MMKV_CHECKIN_DAYS", 0)
        var screen = open(user)
        screen.pick(2)
        // 20000 coins cannot cover tier 2's 50000, and the screen refuses before calling the
        // server.
        assertEquals("金币不足", screen.withdraw())
        screen = open(user)
        screen.pick(0)
        // Tier 0 is refused by a playing-time condition, and tier 1, next, by a three-day check-in
        // rule, since the check-in days were set to 0.
        assertEquals("再玩8分钟就能提现喽~", screen.withdraw())
        screen = open(user)
        screen.pick(1)
        assertEquals("连续签到3天可提现", screen.withdraw())

        // A local session with an empty WeChat id triggers the binding alert with no tier picked.
        UserSession.userInfo = UserInfo(userId = user.id.toString(), wechatId = "")
        screen = open(user)
        assertEquals("为了您的资金安全，提现需要绑定微信", screen.withdraw())
        UserSession.userInfo = null

        // A paid record already on the account makes tier 1 unusable. The record count stays 1, so
        // no new withdraw reached the server.
        server.state.withdraws.recordsOf(user).add(WithdrawState.Record("1", 0, WithdrawState.PAID))
        screen = open(user)
        screen.pick(1)
        assertEquals("无法使用此提现档位", screen.withdraw())
        assertEquals(1, server.state.withdraws.recordsOf(user).size)
    }

    @Test
    fun aRateThatLeavesAFractionRoundsTheCostUp() {
        val user = user(3000)
        // The rate is set on both the server and the session, so screen prices and server prices
        // agree.
        server.state.rate = 10001
        UserSession.rate = 10001
        try {
            val screen = open(user)
            // Tier 0 is 0.3 units: 0.3 × 10001 = 3000.3, rounded up to 3001. It is also the price
            // shown before any tier is picked.
            assertEquals("3001", screen.findViewById<TextView>(R.id.needCoinsTextView).text)
            screen.pick(1)
            // Tier 1 is one unit, 10001 coins exactly, so nothing is rounded.
            assertEquals("10001", screen.findViewById<TextView>(R.id.needCoinsTextView).text)
            screen.pick(0)
            assertEquals("3001", screen.findViewById<TextView>(R.id.needCoinsTextView).text)
            // 3000 coins are short of 3001 by one coin: the round-up is what refuses it.
            assertEquals("金币不足", screen.withdraw())
        } finally {
            // Only the server rate needs restoring here, since setUp sets the session rate anew.
            server.state.rate = 10000
        }
    }
}
