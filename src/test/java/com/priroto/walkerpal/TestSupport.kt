/*
 * Helpers shared by the test classes. server starts the in-process server once per JVM, and every
 * test reaches it through this property. waitUntil is the one way tests wait for replies: it idles
 * the main looper between checks, because the replies arrive on other threads and are delivered
 * through it. signIn creates a fresh server account and puts the same token into UserSession, so
 * the app's requests are made as that user. walk and installWeChat replace the step sensor and the
 * WeChat SDK for the app under test.
 */
package com.priroto.walkerpal

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.walker.core.common.UserSession
import app.walker.core.wechat.WechatLoginHelper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/**
 * The stand-in server, started once for the test JVM. First, Retrofit is made to deliver its callbacks
 * on the main thread as on a phone (it looks for the Dalvik VM), while OkHttp keeps the JVM's TLS.
 */
val server: StandInServer by lazy {
    // OkHttp picks its platform first, while java.vm.name still has its real value.
    okhttp3.internal.platform.Platform.get()
    val vmName = System.getProperty("java.vm.name")
    System.setProperty("java.vm.name", "Dalvik")
    // Loading the class runs retrofit2.Platform's static setup while the name reads Dalvik; the
    // real name is put back right after, so only Retrofit sees the change.
    Class.forName("retrofit2.Platform")
    System.setProperty("java.vm.name", vmName)
    StandInServer.start()
}

/** Runs the main looper until the condition holds (network replies arrive on other threads). */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    // The deadline is checked only after the condition, so a condition that holds at the last pass
    // still returns instead of timing out.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        // The short sleep lets network threads post their replies before the next idle.
        Thread.sleep(20)
    }
}

/** Shows the page as the only page of a pager on this screen; the pager marks it visible before the page is attached. */
fun AppCompatActivity.showInAPager(page: Fragment) {
    // A generated id is needed because FragmentPagerAdapter finds its fragments through the
    // container's view id.
    val pager = ViewPager(this).apply { id = View.generateViewId() }
    addContentView(pager, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
        override fun getItem(position: Int) = page
        override fun getCount() = 1
    }
}

/** On the phone login screen: asks for a code for the phone and waits for the countdown; returns the code sent. */
fun Activity.requestCode(phone: String): String {
    findViewById<EditText>(R.id.phoneNumEditText).setText(phone)
    findViewById<View>(R.id.getVerifyCodeButton).performClick()
    // The button shows its countdown text only after the server has answered, so the code is known
    // once it appears.
    waitUntil { findViewById<TextView>(R.id.getVerifyCodeButton).text.startsWith("还剩") }
    return server.state.lastCodeFor(phone)
}

/** Signs a fresh account in on the server and in the app's session, as a login would. */
fun signIn(phone: String, guest: Boolean = false): String {
    // A new user on every call, so tests never share an account.
    val user = server.state.newUser()
    // Guests get an empty phone.
    user.phone = if (guest) "" else phone
    user.guest = guest
    val token = server.state.login(user)
    UserSession.login(token, guest)
    return token
}

/** The session is process memory; each test starts signed out. */
fun resetSession() {
    UserSession.logout()
}

/** Sets the step sensor (the TodayStep stand-in) to today's steps and lets the app read it (every 3 s). */
fun walk(steps: Int) {
    System.setProperty("todaystep.steps", steps.toString())
    // idleFor moves the paused looper's clock forward 3 seconds, so the app's periodic read runs
    // once.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
}

/** WeChat on the phone (under Robolectric it is not): the requests the app sends it are kept in the list. */
fun installWeChat(): List<BaseReq> {
    val sent = mutableListOf<BaseReq>()
    val sdk = WechatLoginHelper.api
    // Delegation sends every call not overridden here to the real SDK object.
    WechatLoginHelper.api = object : IWXAPI by sdk {
        override fun isWXAppInstalled() = true
        // sendReq reports success, because adding to the list returns true.
        override fun sendReq(req: BaseReq) = sent.add(req)
    }
    return sent
}
