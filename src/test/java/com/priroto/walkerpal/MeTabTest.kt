/*
 * Robolectric tests for the me tab inside MainActivity: its header for guest, signed-in and
 * signed-out users, its six menu rows, signing in again after logout, and the tab surviving its
 * view being detached. `openMe` makes a cold start through the splash, drains what the main screen
 * started, and selects the tab. `view` and `text` read from `main.meFragment`, so `main` must be
 * set first. Login and logout are driven both through screens and by posting LoginEvent and
 * LogoutEvent on the default EventBus. tearDown closes the screens after each test.
 */
package com.priroto.walkerpal

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.walker.core.common.UserSession
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.login.PhoneNumOperationActivity
import com.priroto.walkerpal.modules.me.AboutActivity
import com.priroto.walkerpal.modules.me.EarnStrategyActivity
import com.priroto.walkerpal.modules.me.HealthActivity
import com.priroto.walkerpal.modules.me.PersonalCenterActivity
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import walk.app.core.notification.NotificationHolder
import walk.app.core.ui.account.LoginEvent
import walk.app.core.ui.account.LogoutEvent
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    /**
     * Set by openMe or openMain in each test; being lateinit, any view or text call made before
     * then throws.
     */
    private lateinit var main: MainActivity

    @After
    fun tearDown() = closeScreens()

    @Before
    fun setUp() {
        server
        resetSession()
        ShadowDialog.reset()
        // Sets the red-packet flag before any screen opens, so every test starts with it already
        // recorded as shown.
        MMKV.defaultMMKV().putBoolean("MMKV_KEY_HAS_SHOW_RED_PACKET", true)
    }

    /**
     * requireView throws while the fragment has no view, for example when detached, and `!!` fails
     * the test if the id is absent.
     */
    private fun view(id: Int): View = main.meFragment.requireView().findViewById<View>(id)!!

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    /** A cold start through the splash, then the me tab. */
    private fun openMe() {
        val splash = open(SplashActivity::class.java)
        waitUntil { splash.isFinishing }
        main = openMain()
        // Takes every activity the main screen started on launch until none is left. Later
        // startedNext calls then see only what the tab starts.
        while (main.startedNext() != null) continue
        main.selectTab(R.id.menuMe)
        // Advances the main looper clock by 500 ms so the tab's posted and delayed UI work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun row(position: Int) {
        (view(R.id.recyclerView) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs the work queued by the click, such as showing a dialog or starting an activity,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Text of the first item of the current clip; `!!` fails the test if nothing was copied.
     */
    private fun clipboard() = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text

    @Test
    fun theMeTabShowsTheUserAndLeadsToLoginAndLogout() {
        openMe()
        assertTrue(UserSession.isGuest())
        waitUntil { UserSession.userInfo != null }
        assertEquals("游客", text(R.id.userNameTextView))
        assertEquals("立即登录", text(R.id.copyButton))
        // As a guest, the header button leads to the login choice instead of copying.
        view(R.id.copyButton).performClick()
        assertEquals(LoginPathChooseActivity::class.java.name, main.startedNext())

        val user = server.state.userByToken(signIn("13600000301"))
        Thread.sleep(2000) // the header refreshes at most every 2 s
        // LoginEvent makes the tab reload the header, which must then show the signed-in user's
        // invite code and nickname.
        EventBus.getDefault().post(LoginEvent())

        waitUntil { text(R.id.inviteCodeTextView) == "邀请码：${user.inviteCode}" }
        assertEquals(user.nickname, text(R.id.userNameTextView))
        assertEquals("复制", text(R.id.copyButton))
        view(R.id.copyButton).performClick()
        assertEquals(user.inviteCode, clipboard())
        view(R.id.personalCenterEnterBg).performClick()
        assertEquals(PersonalCenterActivity::class.java.name, main.startedNext())

        // The header is read right after posting, without waiting, so the tab must update inside
        // the event's handler.
        EventBus.getDefault().post(LogoutEvent())
        assertFalse(UserSession.isLoggedIn())
        assertEquals("未登录", text(R.id.userNameTextView))
    }

    /** Signs in on the phone screen that 手机号登录 opens; returns its toast. */
    private fun phoneLogin(phone: String): String? {
        val screen = open(PhoneNumOperationActivity::class.java)
        // The verification code from screen.requestCode(phone) is typed in unchanged before
        // confirming.
        screen.findViewById<EditText>(R.id.verifyCodeEditText).setText(screen.requestCode(phone))
        screen.findViewById<View>(R.id.confirmButton).performClick()
        waitUntil { screen.isFinishing }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aUserWhoLogsOutSignsInAgainWithTheSamePhone() {
        openMe()
        val phone = "13912340001"
        // The first phone login from the guest session binds the phone, as its toast shows.
        assertEquals("绑定成功", phoneLogin(phone))
        val account = server.state.userByPhone(phone)
        // Coins are set straight on the server record and must come back in the session after
        // signing in again.
        account.coins = 800
        view(R.id.personalCenterEnterBg).performClick()
        assertEquals(PersonalCenterActivity::class.java.name, main.startedNext())
        val center = open(PersonalCenterActivity::class.java)
        val list = center.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.findViewHolderForAdapterPosition(4) != null }
        // Row 4 of the personal center logs out. The wait also needs the new guest's userInfo to
        // have arrived.
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        waitUntil { center.isFinishing && UserSession.userInfo != null }

        view(R.id.copyButton).performClick()
        assertEquals(LoginPathChooseActivity::class.java.name, main.startedNext())
        // Using the same phone again must return the original account's token and its 800 coins,
        // not create a new account.
        phoneLogin(phone)
        assertEquals(account.token, UserSession.token)
        assertFalse(UserSession.isGuest())
        assertEquals(800, UserSession.userInfo!!.coins)
    }

    @Test
    fun eachMenuRowDoesItsOwnThing() {
        // Signing in before openMe makes the tab load a signed-in user from the start.
        val user = server.state.userByToken(signIn("13600000302"))
        openMe()
        waitUntil { UserSession.userInfo != null }
        row(0)
        // Row 0 shows an alert whose title contains the invite code; last() picks the newest
        // SimpleAlert.
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<SimpleAlert>().last().title.contains(user.inviteCode))
        row(1)
        assertEquals(HealthActivity::class.java.name, main.startedNext())
        row(2)
        assertEquals(EarnStrategyActivity::class.java.name, main.startedNext())
        // Row 3 toggles notifications, so two taps restore whatever state is read here.
        val enabled = NotificationHolder.isEnabled()
        row(3)
        assertEquals(!enabled, NotificationHolder.isEnabled())
        row(3)
        assertEquals(enabled, NotificationHolder.isEnabled())
        row(4)
        assertEquals(AboutActivity::class.java.name, main.startedNext())
        row(5)
        // Row 5 copies a fixed number to the clipboard and confirms it in a toast.
        assertEquals("123456789", clipboard())
        assertEquals("复制成功，QQ号：123456789", ShadowToast.getTextOfLatestToast())
    }

    /** Takes the me tab's view away (as a pager that lets the page go does) right after it is shown. */
    private fun meViewGoes() {
        main.selectTab(R.id.menuMe)
        // commitNow detaches at once, destroying the fragment's view right after the tab was
        // selected.
        main.supportFragmentManager.beginTransaction().detach(main.meFragment).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun aViewThatGoesAndComesBackShowsTheSignedOutHeaderAndTheMenuOnce() {
        main = openMain()
        meViewGoes()
        // Reattaching creates a new view, which must show the signed-out header and exactly 6
        // rows, not the menu added twice.
        main.supportFragmentManager.beginTransaction().attach(main.meFragment).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("未登录", text(R.id.userNameTextView))
        assertEquals(6, (view(R.id.recyclerView) as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun theUsersInfoThatComesAfterTheViewIsGoneStaysInTheSession() {
        val user = server.state.userByToken(signIn("13600000303"))
        main = openMain()
        meViewGoes()
        // The user's info arrives after the view is gone and must still be stored in the session.
        waitUntil { UserSession.userInfo != null }
        assertEquals(user.inviteCode, UserSession.userInfo!!.inviteCode)
    }
}
