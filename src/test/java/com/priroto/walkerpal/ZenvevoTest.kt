/*
 * Starts the screens and dialogs of the com.zenvevo.walkerpal package one by one and checks their
 * text, navigation and effect on the test server. That package keeps its own session in
 * CommonUtils: a token, a UserInfo, coins and a rate. setUp clears it, and zvSignIn fills it from
 * a new server user. Network work is awaited by polling, sometimes until the OkHttp dispatcher has
 * no running calls, so later taps don't race the page's own loads. Step counts come from walk()
 * and MMKV, and tearDown closes screens and resets steps to 0.
 */
package com.priroto.walkerpal

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.me.PrivacyPolicyActivity
import com.priroto.walkerpal.modules.me.ServiceActivity
import com.tencent.mmkv.MMKV
import com.zenvevo.walkerpal.alert.CustomAlert
import com.zenvevo.walkerpal.alert.GetCoinSuccessAlert
import com.zenvevo.walkerpal.alert.GetMoneySuccessAlert
import com.zenvevo.walkerpal.alert.NewerRedPaperAlert
import com.zenvevo.walkerpal.alert.PolicyAlert
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.MainActivity as ZenvevoMainActivity
import com.zenvevo.walkerpal.home.WithdrawActivity
import com.zenvevo.walkerpal.home.WithdrawRecordActivity
import com.zenvevo.walkerpal.me.AboutActivity
import com.zenvevo.walkerpal.me.EarnStrategyActivity
import com.zenvevo.walkerpal.me.InviteCodeActivity
import com.zenvevo.walkerpal.me.InviteFriendActivity
import com.zenvevo.walkerpal.me.MeFragment
import com.zenvevo.walkerpal.me.PersonalCenterActivity
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.priroto.walkerpal.modules.home.alert.CheckInAlert
import com.zenvevo.walkerpal.home.HomeFragment
import com.zenvevo.walkerpal.login.LoginPhoneNumActivity
import com.zenvevo.walkerpal.login.SplashActivity
import java.time.Duration
import java.time.LocalDate
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.ServerState
import walk.app.core.common.UserInfo

/** The screens and dialogs of the older version (com.zenvevo.walkerpal), each started directly. */
@RunWith(RobolectricTestRunner::class)
class ZenvevoTest {

    @Before
    fun setUp() {
        server
        resetSession()
        // This package reads its session from CommonUtils, not the shared session resetSession
        // clears, so it is emptied here too.
        CommonUtils.token = ""
        CommonUtils.user = null
        ShadowDialog.reset()
    }

    @After
    fun tearDown() {
        closeScreens()
        // Steps go back to 0 after each test, so a later test's step readings start from nothing.
        walk(0)
    }

    /** A server account signed in to the older version's session, as its phone login does. */
    private fun zvSignIn(): ServerState.User {
        val user = server.state.newUser()
        // The token the server issues is stored as the package's session token, and requests from
        // its screens carry it.
        CommonUtils.token = server.state.login(user)
        CommonUtils.user = UserInfo(userId = "${user.id}", nickname = user.nickname, inviteCode = user.inviteCode, phone = "13700000001")
        return user
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns only the class name of the next started activity, and throws if no activity was
     * started.
     */
    private fun android.app.Activity.next() = shadowOf(this).nextStartedActivity.component!!.className

    private fun android.app.Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun android.app.Dialog.click(id: Int) = findViewById<View>(id)!!.performClick()

    /**
     * Shows the dialog, then idles the main looper so posted layout and setup work has run before
     * its views are read.
     */
    private fun <T : android.app.Dialog> T.shown(): T = apply { show(); shadowOf(android.os.Looper.getMainLooper()).idle() }

    @Test
    fun theAboutStrategyAndInviteFriendPages() {
        val about = open(AboutActivity::class.java)
        assertEquals("关于我们", about.text(R.id.toolbarTitle))
        about.findViewById<View>(R.id.serviceTextView).performClick()
        assertEquals(ServiceActivity::class.java.name, about.next())
        about.findViewById<View>(R.id.privacyPolicy).performClick()
        assertEquals(PrivacyPolicyActivity::class.java.name, about.next())

        assertEquals("赚钱攻略", open(EarnStrategyActivity::class.java).text(R.id.toolbarTitle))

        val user = zvSignIn()
        val invite = open(InviteFriendActivity::class.java)
        assertEquals(user.inviteCode, invite.text(R.id.inviteCode))
        invite.findViewById<View>(R.id.copyTextView).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copying puts the user's invite code as the first clip item and toasts the success
        // message.
        assertEquals(user.inviteCode, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anInviteCodeIsCheckedThenSentWithTheSessionsToken() {
        val inviter = server.state.newUser()
        val user = zvSignIn()
        var screen = open(InviteCodeActivity::class.java)
        screen.findViewById<EditText>(R.id.inviteCodeEditText).setText("WP1")
        screen.findViewById<View>(R.id.commitButton).performClick()
        // "WP1" is rejected on the screen with a toast asking for an 8-digit code, before any
        // request is made.
        assertEquals("请输入好友分享的8位数字邀请码", ShadowToast.getTextOfLatestToast())

        screen.findViewById<EditText>(R.id.inviteCodeEditText).setText(inviter.inviteCode)
        screen.findViewById<View>(R.id.commitButton).performClick()
        waitUntil { screen.isFinishing }
        assertEquals("验证成功！", ShadowToast.getTextOfLatestToast())
        // A valid code earns the signed-in user 1000 coins, and the screen finishes.
        assertEquals(1000, user.coins)

        screen = open(InviteCodeActivity::class.java)
        screen.findViewById<EditText>(R.id.inviteCodeEditText).setText(inviter.inviteCode)
        screen.findViewById<View>(R.id.commitButton).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        // The same code a second time is refused by the server in a CustomAlert, and the screen
        // stays open.
        assertEquals("邀请码错误，请输入好友分享的8位数字邀请码。", (ShadowDialog.getLatestDialog() as CustomAlert).titleText)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun thePersonalCenterShowsTheUserAndLogsOut() {
        zvSignIn()
        val screen = open(PersonalCenterActivity::class.java)
        assertEquals("个人中心", screen.text(R.id.toolbarTitle))
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 4 is the last row used, so waiting for its holder means rows 1 to 4 are laid out.
        waitUntil { list.findViewHolderForAdapterPosition(4) != null }
        val row = { position: Int -> list.findViewHolderForAdapterPosition(position)!!.itemView }
        assertEquals(CommonUtils.user!!.nickname, row(1).findViewById<TextView>(R.id.desc).text)
        assertEquals(CommonUtils.user!!.inviteCode, row(2).findViewById<TextView>(R.id.desc).text)
        assertEquals(View.VISIBLE, row(3).findViewById<View>(R.id.bottomDivision).visibility)

        row(4).performClick()
        waitUntil { screen.isFinishing }
        // The login screen is started through the application context, so the started activity is
        // taken from the application's shadow.
        assertEquals(LoginPathChooseActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        // Logging out leaves CommonUtils with no session.
        assertFalse(CommonUtils.isLogin())
    }

    @Test
    fun theWithdrawGridPricesTheAmountsAndTheRecordsPageIsEmpty() {
        zvSignIn()
        CommonUtils.rate = server.state.rate
        CommonUtils.coins = 30000
        // The older version reads whole-yuan tiers only.
        val decimal = server.state.withdraws.tiers.removeAt(0)
        try {
            val screen = open(WithdrawActivity::class.java)
            assertEquals("30000", screen.text(R.id.coinCount))
            // 30000 coins at a rate of 10000 show as 3.00.
            assertEquals("3.00元", screen.text(R.id.money))
            val grid = screen.findViewById<RecyclerView>(R.id.withdrawMoneyGrid)
            waitUntil { grid.findViewHolderForAdapterPosition(1) != null }
            // With the decimal tier removed, position 0 is the one-unit tier at 10000 coins,
            // selected before any tap.
            assertEquals("10000", screen.text(R.id.needCoinsTextView))
            val cell = grid.findViewHolderForAdapterPosition(1)!!.itemView
            assertEquals("5元", cell.findViewById<TextView>(R.id.money).text)
            // Position 1 is 5 units priced 5 × 10000 = 50000 coins.
            assertEquals("售价：50000金币", cell.findViewById<TextView>(R.id.coins).text)
            cell.findViewById<View>(R.id.contentView).performClick()
            assertEquals("50000", screen.text(R.id.needCoinsTextView))

            screen.findViewById<View>(R.id.withdrawButton).performClick()
            // The balance is read from CommonUtils.coins, so 30000 against 50000 shows the
            // shortfall alert at once.
            assertEquals("金币不足", (ShadowDialog.getLatestDialog() as CustomAlert).titleText)
            CommonUtils.coins = 50000
            screen.findViewById<View>(R.id.withdrawButton).performClick()
            // After the balance is raised to 50000 the same button applies for the withdraw.
            assertEquals("提现已申请，请关注微信到账情况", (ShadowDialog.getLatestDialog() as CustomAlert).titleText)
            screen.findViewById<View>(R.id.menu).performClick()
            assertEquals(WithdrawRecordActivity::class.java.name, screen.next())
        } finally {
            server.state.withdraws.tiers.add(0, decimal)
        }
        val records = open(WithdrawRecordActivity::class.java)
        assertEquals("提现记录", records.text(R.id.toolbarTitle))
        // The records page shows no rows for this user.
        assertEquals(0, records.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun theDialogs() {
        val context = open(AboutActivity::class.java)
        val custom = CustomAlert(context, "金币不足", "确定").shown()
        assertEquals("确定", custom.text(R.id.confirmTextView))
        custom.click(R.id.confirmTextView)
        assertFalse(custom.isShowing)

        CommonUtils.coins = 12345
        CommonUtils.rate = 10000
        val coins = GetCoinSuccessAlert(context, 50).shown()
        assertEquals("恭喜获得50金币", coins.text(R.id.getMoney))
        // 12345 coins are shown with grouping as "12,345", and as money 12345 / 10000 = 1.2345,
        // shown with two decimals as 1.23.
        assertEquals("12,345", coins.text(R.id.coinCount))
        assertEquals("1.23元", coins.text(R.id.money))
        coins.click(R.id.doubleCoinButton)
        assertFalse(coins.isShowing)

        val money = GetMoneySuccessAlert(context, 15000).shown()
        // 15000 as money at this rate is 1.50.
        assertEquals("1.50", money.text(R.id.getMoney))
        money.click(R.id.confirmButton)
        assertFalse(money.isShowing)

        var confirmed = false
        val red = NewerRedPaperAlert(context).shown()
        // The listener is set after the dialog is shown, and the confirm button still calls it
        // before dismissing.
        red.setOnClickListener(View.OnClickListener { confirmed = true })
        red.click(R.id.confirmButton)
        assertTrue(confirmed && !red.isShowing)

        val policy = PolicyAlert(context).shown()
        policy.click(R.id.privacyTextView)
        assertEquals(PrivacyPolicyActivity::class.java.name, context.next())
        policy.click(R.id.cancelButton)
        assertEquals("请您同意授权，否则无法使用步行赚功能", ShadowToast.getTextOfLatestToast())
        // Cancelling toasts a notice and leaves the policy dialog open; only confirm closes it.
        assertTrue(policy.isShowing)
        policy.click(R.id.confirmButton)
        // Confirming stores the agreement flag in MMKV as true and dismisses the dialog.
        assertTrue(MMKV.defaultMMKV().getBoolean(CommonUtils.MMKV_HAS_AGREE_POLICY, false) && !policy.isShowing)
    }

    @Test
    fun theSplashRoutesByTheSessionAndThePhoneLoginSignsIn() {
        var splash = open(SplashActivity::class.java)
        // The splash routes after a delay, so the looper is advanced one second before the next
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(LoginPathChooseActivity::class.java.name, splash.next())
        assertTrue(splash.isFinishing)

        val login = open(LoginPhoneNumActivity::class.java)
        login.findViewById<EditText>(R.id.phoneNumEditText).setText("12345")
        login.findViewById<View>(R.id.getVerifyCodeButton).performClick()
        // A five-digit number fails the screen's phone check, so no code is requested.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        for (phone in listOf("16612340001", "19912340001")) {
            // Numbers with these two prefixes are also accepted and get a code back.
            assertTrue(open(LoginPhoneNumActivity::class.java).requestCode(phone).isNotEmpty())
        }
        login.findViewById<EditText>(R.id.phoneNumEditText).setText("13912340001")
        login.findViewById<View>(R.id.getVerifyCodeButton).performClick()
        // Once a code is sent, the button shows a countdown whose text starts with "还剩".
        waitUntil { login.text(R.id.getVerifyCodeButton).startsWith("还剩") }
        login.findViewById<EditText>(R.id.verifyCodeEditText).setText(server.state.lastCodeFor("13912340001"))
        login.findViewById<View>(R.id.loginButton).performClick()
        waitUntil { login.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // Login stores the server's token for that phone as the session token.
        assertEquals(server.state.userByPhone("13912340001").token, CommonUtils.token)
        assertEquals(ZenvevoMainActivity::class.java.name, login.next())

        splash = open(SplashActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // With a session now present, the same splash goes to the main screen.
        assertEquals(ZenvevoMainActivity::class.java.name, splash.next())
    }

    /**
     * first throws if no HomeFragment is attached, and requireView throws if its view does not
     * exist yet.
     */
    private fun home(main: ZenvevoMainActivity) = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()

    @Test
    fun theHomePageLoadsItsCardsAndClaimsABubbleAndTodaysSignIn() {
        val user = zvSignIn()
        user.coins = 500
        walk(2000)
        val main = open(ZenvevoMainActivity::class.java)
        val page = home(main)
        val text = { id: Int -> page.findViewById<TextView>(id).text.toString() }
        val calls = (CommonUtils.retrofit.callFactory() as OkHttpClient).dispatcher()
        // Waiting for the dispatcher to run no calls means the page's own loads have finished
        // before the new-user alert is confirmed.
        waitUntil { text(R.id.myCurrentCoins) == "500" && calls.runningCallsCount() == 0 } // the page's own loads are in before the tap
        ShadowDialog.getShownDialogs().filterIsInstance<NewerRedPaperAlert>().single().click(R.id.confirmButton)
        // Confirming the new-user alert marks task 15 as done for good on the server.
        waitUntil { server.state.tasks.of(user).doneForGood.contains(15) }
        ShadowDialog.reset()
        // 500 + 3000 from the new-user reward = 3500 coins.
        waitUntil { text(R.id.myCurrentCoins) == "3500" }
        // 3500 coins at a rate of 10000 show as 0.35.
        assertEquals("0.35", text(R.id.money))
        assertEquals("2000 步", text(R.id.todayStepCount))
        val signRow = page.findViewById<RecyclerView>(R.id.signInRecyclerView)
        val tasks = page.findViewById<RecyclerView>(R.id.taskRecyclerView)
        waitUntil { signRow.findViewHolderForAdapterPosition(6) != null && tasks.adapter!!.itemCount > 0 }
        assertEquals("已连续签到0天", text(R.id.continueSignDays))
        assertEquals("明日签到可得38金币", text(R.id.tomorrowSignCoins))
        val bubble = page.findViewById<TextView>(R.id.coinLeftTop)
        waitUntil { bubble.visibility == View.VISIBLE }
        val bubbleCoins = bubble.text.toString().toInt()

        bubble.performClick()
        waitUntil { ShadowDialog.getLatestDialog() is GetCoinSuccessAlert }
        assertEquals(View.GONE, bubble.visibility)
        // The bubble's displayed number is exactly what the server adds to the user's coins, and
        // the bubble then hides.
        assertEquals(3500 + bubbleCoins, user.coins)
        waitUntil { text(R.id.myCurrentCoins) == "${user.coins}" }

        signRow.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { ShadowDialog.getLatestDialog() is CheckInAlert }
        // Signing in today adds 28 coins: 3528 − 3500. The streak goes from 0 to 1.
        assertEquals(3528 + bubbleCoins, user.coins)
        assertEquals("已连续签到1天", text(R.id.continueSignDays))
        val checkIn = ShadowDialog.getLatestDialog()
        // The check-in alert shown here has no double button.
        assertEquals(View.GONE, checkIn.findViewById<View>(R.id.doubleButton)!!.visibility)
        checkIn.click(R.id.closeButton)
        assertFalse(checkIn.isShowing)
    }

    @Test
    fun theMainScreensTabsTheWalkRecordChartAndTheMePage() {
        val user = zvSignIn()
        val yesterday = LocalDate.now().minusDays(1).toString()
        MMKV.defaultMMKV().encode("MMKV_KEY_STEP_DATA", mutableSetOf("$yesterday/4500"))
        val main = open(ZenvevoMainActivity::class.java)
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        assertEquals(3, tabs.menu.size())
        tabs.selectedItemId = R.id.navigation_walkrecord
        // The walk-record tab is pager page 1. The me tab is page 2 and the home tab is page 0.
        assertEquals(1, pager.currentItem)
        val chart = main.findViewById<LineChart>(R.id.lineChart)
        assertEquals(7, chart.data.getDataSetByIndex(0).values.size)
        // Index 5 of the seven daily points is yesterday, the only seeded day, at 4500.
        assertEquals(4500f, chart.data.getDataSetByIndex(0).values[5].y)

        tabs.selectedItemId = R.id.navigation_me
        assertEquals(2, pager.currentItem)
        // The me page fills asynchronously, so its invite-code label is awaited before the
        // nickname is checked.
        waitUntil { main.text(R.id.inviteCodeTextView) == "邀请码：${user.inviteCode}" }
        assertEquals(user.nickname, main.text(R.id.userNameTextView))
        val menu = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { menu.findViewHolderForAdapterPosition(1) != null }
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Menu row 1 opens the about page, and the personal-center header opens the personal
        // center.
        assertEquals(AboutActivity::class.java.name, main.next())
        main.findViewById<View>(R.id.personalCenterEnterBg).performClick()
        assertEquals(PersonalCenterActivity::class.java.name, main.next())

        tabs.selectedItemId = R.id.navigation_home
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun yesterdaysStepClaimLeavesTodaysStepsClaimable() {
        zvSignIn()
        MMKV.defaultMMKV().putInt(HomeFragment.MMKV_KEY_LAST_GET_COIN_STEP, 8000)
        // The last claim was at 8000 steps, but stamped yesterday, so it is not today's baseline.
        MMKV.defaultMMKV().putString(HomeFragment.MMKV_KEY_LAST_GET_COIN_DAY, LocalDate.now().minusDays(1).toString())
        walk(3000)
        val main = open(ZenvevoMainActivity::class.java)
        val button = home(main).findViewById<Button>(R.id.getCoinButton)
        val calls = (CommonUtils.retrofit.callFactory() as OkHttpClient).dispatcher()
        waitUntil { calls.runningCallsCount() == 0 }
        // Back on the home tab, with the step service's count read.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_me
        // Switching away and back makes the home page refresh with the step service's count.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_home
        waitUntil { button.text == "领取金币" && calls.runningCallsCount() == 0 }
        button.performClick()
        waitUntil { ShadowDialog.getLatestDialog() is GetCoinSuccessAlert }
        // Today's 3000 steps are claimable in full: 3000 / 10 = 300 coins, not 3000 − 8000.
        assertEquals("恭喜获得300金币", ShadowDialog.getLatestDialog().text(R.id.getMoney))
        // After the claim nothing is left to claim, so the button changes to "去运动".
        waitUntil { button.text == "去运动" }
    }

    @Test
    fun pagesWhoseViewsAreMadeAgainListTheirRowsOnceAndBindTheStepServiceOnce() {
        zvSignIn()
        val main = open(ZenvevoMainActivity::class.java)
        val bound = { shadowOf(RuntimeEnvironment.getApplication()).boundServiceConnections.size }
        val before = bound()
        // As a pager does with a page it lets go of and takes back: the fragment stays, its view is made again.
        val fragments = main.supportFragmentManager
        val pages = fragments.fragments.filter { it is HomeFragment || it is MeFragment }
        // Detaching then attaching keeps each fragment but destroys and recreates its view.
        pages.forEach { fragments.beginTransaction().detach(it).commitNow() }
        pages.forEach { fragments.beginTransaction().attach(it).commitNow() }
        val menu = pages.first { it is MeFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The me menu still has its 2 rows, not a second copy appended by the recreated view.
        assertEquals(2, menu.adapter!!.itemCount)
        // The number of bound service connections is unchanged, so the recreated views bound no
        // extra step service.
        assertEquals(before, bound())
    }
}
