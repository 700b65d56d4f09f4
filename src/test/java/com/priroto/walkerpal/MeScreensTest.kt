/*
 * Robolectric tests for the me module's screens: feedback, invite-code entry, personal center,
 * about, invite friend and two static pages. Each test signs a phone user in against the
 * in-process `server`, opens a screen with `open`, and drives its views by id. It then checks both
 * the UI (toasts, dialogs, finishing state) and the records in `server.state`. setUp must run
 * first, so every test starts from a reset session with no dialogs recorded. `waitUntil` absorbs
 * the screens' asynchronous replies, and `personalCenter` copies the server user into
 * `UserSession.userInfo` before opening its screen.
 */
package com.priroto.walkerpal

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.walker.core.common.DebugConfig
import app.walker.core.common.UserSession
import app.walker.core.network.ApiParams
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.me.AboutActivity
import com.priroto.walkerpal.modules.me.EarnStrategyActivity
import com.priroto.walkerpal.modules.me.FeedBackActivity
import com.priroto.walkerpal.modules.me.HealthActivity
import com.priroto.walkerpal.modules.me.InviteCodeActivity
import com.priroto.walkerpal.modules.me.InviteFriendActivity
import com.priroto.walkerpal.modules.me.PersonalCenterActivity
import com.priroto.walkerpal.modules.me.ServiceActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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
import walk.app.core.common.UserInfo

@RunWith(RobolectricTestRunner::class)
class MeScreensTest {

    @Before
    fun setUp() {
        // Evaluated only for its side effect, so `server` exists before resetSession clears the
        // session.
        server
        resetSession()
        // Forgets the dialogs of earlier tests, so getLatestDialog in the invite and unregister
        // tests can only return a dialog this test opened.
        ShadowDialog.reset()
    }

    /**
     * setup runs create, start, resume and visible, so the returned activity has its views laid
     * out and clickable.
     */
    private fun <T : android.app.Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /**
     * Works for any TextView subclass, EditText included, and returns a plain String so
     * assertEquals compares by content.
     */
    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun feedbackIsSentAndAnEmptyOneRefused() {
        // The token from signIn resolves to the server-side user, whose id prefixes the stored
        // feedback entry.
        val user = server.state.userByToken(signIn("13500000001"))
        val screen = open(FeedBackActivity::class.java)
        // Whitespace-only text counts as empty: the screen must toast and stay open without
        // sending anything.
        screen.findViewById<EditText>(R.id.feedbackEdt).setText("   ")
        screen.findViewById<View>(R.id.feedbackBtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "反馈内容不能为空" }
        assertFalse(screen.isFinishing)

        // Surrounding spaces are trimmed before sending, so the stored entry is the user id, a
        // colon and the trimmed text.
        screen.findViewById<EditText>(R.id.feedbackEdt).setText(" 希望增加步数排行榜 ")
        screen.findViewById<View>(R.id.feedbackBtn).performClick()
        waitUntil { screen.isFinishing }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("${user.id}: 希望增加步数排行榜"), server.state.me.feedback)
    }

    @Test
    fun anInviteCodeIsAcceptedOnceAndCreditsBothUsers() {
        // The inviter is created straight on the server without signing in; only its invite code
        // and coin balance are used.
        val inviter = server.state.newUser()
        val user = server.state.userByToken(signIn("13500000002"))
        var screen = open(InviteCodeActivity::class.java)
        // A 4-character code fails the screen's format check at once, so the toast is read without
        // waiting for a reply.
        screen.findViewById<EditText>(R.id.inviteCodeEditText).setText("WP12")
        screen.findViewById<View>(R.id.commitButton).performClick()
        assertEquals("请输入好友分享的8位数字邀请码", ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.clearButton).performClick()
        assertEquals("", screen.text(R.id.inviteCodeEditText))

        screen.findViewById<EditText>(R.id.inviteCodeEditText).setText(inviter.inviteCode)
        screen.findViewById<View>(R.id.commitButton).performClick()
        waitUntil { screen.isFinishing }
        assertEquals("验证成功！", ShadowToast.getTextOfLatestToast())
        // A valid first use credits 1000 coins to each side.
        assertEquals(1000, user.coins)
        assertEquals(1000, inviter.coins)

        // A second screen with the same code is rejected. It shows a SimpleAlert instead of
        // finishing, and the inviter stays at 1000 coins, not 2000.
        screen = open(InviteCodeActivity::class.java)
        screen.findViewById<EditText>(R.id.inviteCodeEditText).setText(inviter.inviteCode)
        screen.findViewById<View>(R.id.commitButton).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals("邀请码错误，请输入好友分享的8位数字邀请码。", (ShadowDialog.getLatestDialog() as SimpleAlert).title)
        assertFalse(screen.isFinishing)
        assertEquals(1000, inviter.coins)
    }

    /** Opens the personal center for a phone user; returns the screen. */
    private fun personalCenter(phone: String): PersonalCenterActivity {
        // The session profile mirrors the server user, so the personal center can list this
        // nickname and phone.
        val user = server.state.userByToken(signIn(phone))
        UserSession.userInfo = UserInfo(userId = "${user.id}", nickname = user.nickname, inviteCode = user.inviteCode, phone = phone)
        return open(PersonalCenterActivity::class.java)
    }

    @Test
    fun theProfileRowsAndLogout() {
        val screen = personalCenter("13500000003")
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The list binds after layout, so the test waits for row 4 before reading rows by
        // position.
        waitUntil { list.findViewHolderForAdapterPosition(4) != null }
        val row = { position: Int -> list.findViewHolderForAdapterPosition(position)!!.itemView }
        assertEquals("用户名", row(1).findViewById<TextView>(R.id.title).text)
        assertEquals(UserSession.userInfo!!.nickname, row(1).findViewById<TextView>(R.id.desc).text)
        assertEquals("13500000003", row(3).findViewById<TextView>(R.id.desc).text)
        val account = UserSession.token

        // Row 4 logs out. The screen closes, the account token is replaced, and the session falls
        // back to a guest.
        row(4).performClick()
        waitUntil { screen.isFinishing }
        assertNotEquals(account, UserSession.token)
        assertTrue(UserSession.isGuest())
        // The guest is looked up by the same device_id the client sends in its common params, so
        // the session token must equal that guest's token.
        val guest = server.state.guestByDevice(ApiParams.commonParams().getValue("device_id"))
        assertEquals(guest.token, UserSession.token)
    }

    @Test
    fun unregisterDeletesTheAccount() {
        val screen = personalCenter("13500000004")
        assertEquals("注销账户", screen.text(R.id.menu))
        // The menu opens its confirm alert synchronously, so the dialog is read without waiting.
        screen.findViewById<View>(R.id.menu).performClick()
        val alert = ShadowDialog.getLatestDialog() as SimpleAlert
        assertEquals("账号注销后，账户的金币、签到等信息将全部删除，确认注销？", alert.title)
        alert.findViewById<View>(R.id.ok)!!.performClick()
        waitUntil { screen.isFinishing && ShadowToast.getTextOfLatestToast() == "账号已注销" }
        // After confirming, the server has no user for that phone and the session is a guest
        // again.
        assertNull(server.state.userByPhone("13500000004"))
        assertTrue(UserSession.isGuest())
    }

    @Test
    fun aboutShowsTheVersionAndEightTapsRevealTheLogSwitch() {
        val screen = open(AboutActivity::class.java)
        assertEquals("v1.6.2", screen.text(R.id.versionNameTextView))
        // Seven taps on the title leave the log button hidden; the eighth shows it.
        repeat(7) { screen.findViewById<View>(R.id.toolbarTitle).performClick() }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.logBtn).visibility)
        screen.findViewById<View>(R.id.toolbarTitle).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.logBtn).visibility)
        assertEquals("打开日志", screen.text(R.id.logBtn))

        // The first tap turns debug on and stores it under the MMKV key. The second turns it off,
        // and the label reads the opening text again.
        screen.findViewById<View>(R.id.logBtn).performClick()
        assertTrue(DebugConfig.isDebug)
        assertTrue(MMKV.defaultMMKV().getBoolean("MMKV_KEY_SHOW_DEBUG", false))
        screen.findViewById<View>(R.id.logBtn).performClick()
        assertFalse(DebugConfig.isDebug)
        assertEquals("打开日志", screen.text(R.id.logBtn))

        screen.findViewById<View>(R.id.serviceTextView).performClick()
        // nextStartedActivity takes the intent the screen started, so this checks that the service
        // link navigates to ServiceActivity.
        assertEquals(ServiceActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun theInviteFriendAndStaticPages() {
        signIn("13500000005")
        // The invite code is put in the session directly, so the screen must show and copy exactly
        // this value.
        UserSession.userInfo = UserInfo(userId = "5", inviteCode = "WP000005")
        val invite = open(InviteFriendActivity::class.java)
        assertEquals("WP000005", invite.text(R.id.inviteCode))
        invite.findViewById<View>(R.id.copyTextView).performClick()
        // The copy button places the code as the first item of the system clipboard's primary
        // clip.
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("WP000005", clipboard.primaryClip!!.getItemAt(0).text)

        // The static pages are checked only by their toolbar titles.
        assertEquals("健康", open(HealthActivity::class.java).text(R.id.toolbarTitle))
        val strategy = open(EarnStrategyActivity::class.java)
        assertEquals("赚钱攻略", strategy.text(R.id.toolbarTitle))
    }
}
