/*
 * Tests the login screens under Robolectric against the server's user records. Each test resets
 * the session, builds a screen, clicks views by id and then checks toasts, started intents,
 * UserSession and the token stored in MMKV. The phone tests get a real code through requestCode
 * before confirming. They wait for the screen to finish or for a toast, because the server's
 * answer comes back asynchronously.
 */
package com.priroto.walkerpal

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.walker.core.common.UserSession
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.login.PhoneNumOperationActivity
import com.priroto.walkerpal.modules.login.PolicyAlert
import com.priroto.walkerpal.modules.me.PrivacyPolicyActivity
import com.priroto.walkerpal.modules.me.ServiceActivity
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.shadows.ShadowToast
import walk.app.core.ui.account.LoginEvent

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() {
        server
        resetSession()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * The first start of the chooser shows the policy dialog. Its two links open the service and
     * privacy screens. Cancel keeps it open and shows a toast. Confirm closes it and stores the
     * agreement, after which a new start shows no dialog.
     */
    @Test
    fun policyDialogStoresTheAgreementAndOpensItsLinks() {
        val chooser = Robolectric.buildActivity(LoginPathChooseActivity::class.java).setup().get()
        val alert = ShadowDialog.getLatestDialog() as PolicyAlert
        assertTrue(alert.isShowing)

        alert.findViewById<View>(R.id.serviceTextView)!!.performClick()
        // nextStartedActivity removes the intent it returns, so the privacy check below sees only
        // the next start.
        assertEquals(ServiceActivity::class.java.name, shadowOf(chooser).nextStartedActivity.component!!.className)
        alert.findViewById<View>(R.id.privacyTextView)!!.performClick()
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(chooser).nextStartedActivity.component!!.className)

        alert.findViewById<View>(R.id.cancelButton)!!.performClick()
        assertTrue(alert.isShowing)
        assertEquals("请您同意授权，否则无法使用走路赚钱花功能", ShadowToast.getTextOfLatestToast())

        alert.findViewById<View>(R.id.confirmButton)!!.performClick()
        assertFalse(alert.isShowing)
        assertTrue(MMKV.defaultMMKV().getBoolean("MMKV_HAS_AGREED_POLICY", false))

        // reset clears the recorded latest dialog, so the null check sees only what the second
        // start shows.
        ShadowDialog.reset()
        Robolectric.buildActivity(LoginPathChooseActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun loginPathOpensPhoneLoginAndTriesWeChat() {
        val chooser = Robolectric.buildActivity(LoginPathChooseActivity::class.java).setup().get()
        chooser.click(R.id.phoneNumLoginButton)
        assertEquals(PhoneNumOperationActivity::class.java.name, shadowOf(chooser).nextStartedActivity.component!!.className)

        // Robolectric's package manager starts with no WeChat client, so the button answers with
        // the not-installed toast.
        chooser.click(R.id.weixinLoginButton)
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
    }

    /**
     * A number starting 129 is refused, and a three-digit code is refused. The real code signs in,
     * stores the token in memory and in MMKV, posts exactly one LoginEvent and finishes the
     * screen.
     */
    @Test
    fun phoneLoginWithTheSentCodeSignsIn() {
        val events = mutableListOf<LoginEvent>()
        val subscriber = object {
            @Subscribe
            fun onLogin(event: LoginEvent) {
                events.add(event)
            }
        }
        // The subscriber is registered only around this sign-in and unregistered after the screen
        // finishes, so events from other tests are not counted.
        EventBus.getDefault().register(subscriber)
        val phone = "13912345678"
        val screen = Robolectric.buildActivity(PhoneNumOperationActivity::class.java).setup().get()

        screen.type(R.id.phoneNumEditText, "12912345678")
        screen.click(R.id.getVerifyCodeButton)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())

        val code = screen.requestCode(phone)
        assertEquals("验证码短信已发送，请检查短信收件箱", ShadowToast.getTextOfLatestToast())
        // Once a code is sent, the code button stops taking clicks.
        assertFalse(screen.findViewById<TextView>(R.id.getVerifyCodeButton).isClickable)

        screen.type(R.id.verifyCodeEditText, "123")
        screen.click(R.id.confirmButton)
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast())

        screen.type(R.id.verifyCodeEditText, code)
        screen.click(R.id.confirmButton)
        waitUntil { screen.isFinishing }
        EventBus.getDefault().unregister(subscriber)

        val token = server.state.userByPhone(phone).token
        assertEquals(token, UserSession.token)
        assertEquals(token, MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null))
        assertFalse(UserSession.isGuest())
        assertEquals(1, events.size)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aWrongCodeDoesNotSignIn() {
        val phone = "13700001111"
        val screen = Robolectric.buildActivity(PhoneNumOperationActivity::class.java).setup().get()
        // This always gives a six-digit code that differs from the sent one: if the server sent
        // 000000, 111111 is used instead.
        val wrong = if (screen.requestCode(phone) == "000000") "111111" else "000000"
        screen.type(R.id.verifyCodeEditText, wrong)
        screen.click(R.id.confirmButton)
        waitUntil { ShadowToast.getTextOfLatestToast() == "登录失败" }
        assertFalse(UserSession.isLoggedIn())
        // After a failed login the screen stays open so the user can retry.
        assertFalse(screen.isFinishing)
    }

    /**
     * A guest session already exists, so confirming the code binds the phone to that guest
     * account. Both server lookups must then return the same user, and the session stops being a
     * guest.
     */
    @Test
    fun withASessionTheScreenBindsThePhone() {
        val token = signIn("", guest = true)
        val phone = "15012345678"
        val screen = Robolectric.buildActivity(PhoneNumOperationActivity::class.java).setup().get()
        screen.type(R.id.verifyCodeEditText, screen.requestCode(phone))
        screen.click(R.id.confirmButton)
        waitUntil { screen.isFinishing }

        assertEquals(server.state.userByToken(token), server.state.userByPhone(phone))
        assertEquals(phone, UserSession.userInfo!!.phone)
        assertFalse(UserSession.isGuest())
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bindingAPhoneOfAnotherAccountIsRefused() {
        val phone = "15800002222"
        // The first signIn ties this phone to one account. The second signIn below replaces the
        // session, so the screen acts as a different account.
        signIn(phone)
        val token = signIn("15800002223")
        val screen = Robolectric.buildActivity(PhoneNumOperationActivity::class.java).setup().get()
        screen.type(R.id.verifyCodeEditText, screen.requestCode(phone))
        screen.click(R.id.confirmButton)
        waitUntil { ShadowToast.getTextOfLatestToast() == "该手机号已绑定其他账号" }
        // The refused binding must leave the second account's token in place.
        assertEquals(token, UserSession.token)
        assertFalse(screen.isFinishing)
    }

    /**
     * The server signs the same user in again, which replaces the token it accepts. Starting any
     * screen is then enough for the app to log out, open the chooser with the logout-toast flag
     * and remove the stored token.
     */
    @Test
    fun aSessionReplacedOnTheServerIsLoggedOut() {
        val token = signIn("18600003333")
        server.state.login(server.state.userByToken(token)) // the same account signs in elsewhere

        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(ServiceActivity::class.java).setup()
        waitUntil { !UserSession.isLoggedIn() }

        // The chooser is started from the application context, so its intent is recorded on the
        // application's shadow and not on the screen.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginPathChooseActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(LoginPathChooseActivity.EXTRA_SHOW_LOGOUT_TOAST, false))
        assertNull(MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null))
    }
}
