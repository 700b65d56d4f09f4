/*
 * Holds shared helpers for screen tests, plus the main-screen tests. remote writes remote config
 * to the server and to the MMKV copy, refetches it and waits until RemoteConfig reports the new
 * values; clearRemote empties the server side. open records each controller it builds, and
 * closeScreens first lets pending replies run and then winds down each screen according to its
 * lifecycle state. openMain marks the policy as agreed, gives media a length and idles the looper
 * so the tabs load. MainTest resets the session and dialogs before each test, and closes screens
 * and clears remote config after it.
 */
package com.priroto.walkerpal

import android.Manifest
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.walker.core.common.UserSession
import app.walker.core.network.ApiParams
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.priroto.walkerpal.common.NativeAdInterstitialActivity
import com.priroto.walkerpal.common.view.CommonChooseAlert
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.home.alert.WXShareAlert
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.me.ServiceActivity
import com.priroto.walkerpal.modules.withdraw.WithdrawActivity
import com.tencent.mmkv.MMKV
import com.zenvevo.walkerpal.common.CommonUtils
import lib.app.core.config.RemoteConfig
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

import org.robolectric.shadows.ShadowToast
import standin.ads.StandInAds

import walk.app.core.ui.account.LoginEvent
import java.time.Duration

/** Sets remote config values on the server and in the app's copy of them; undone by clearRemote. */
fun remote(vararg values: Pair<String, Int>) {
    // The start-up fetch, if still on its way, would write the old values over these.
    waitUntil { ApiParams.client.dispatcher().runningCallsCount() == 0 }
    // Both the server's object and the MMKV string are updated, so the app sees the same values
    // whether it reads its stored copy or fetches again.
    for ((key, value) in values) server.state.remoteConfig.put(key, value)
    MMKV.defaultMMKV().putString("MMKV_KEY_REMOTE_CONFIG", server.state.remoteConfig.toString())
    RemoteConfig.fetch()
    // Int.MIN_VALUE is the default, so a key that has not arrived yet keeps the wait going.
    waitUntil { values.all { RemoteConfig.getInt(it.first, Int.MIN_VALUE) == it.second } }
}

fun clearRemote() {
    // The keys are copied into a list first, because removing entries while iterating keys() would
    // change the object under the iterator.
    server.state.remoteConfig.keys().asSequence().toList().forEach { server.state.remoteConfig.remove(it) }
}

/**
 * Shared by every test in the run; closeScreens empties it.
 */
private val screens = mutableListOf<ActivityController<*>>()

/** Opens the screen; closeScreens closes it. */
fun <T : android.app.Activity> open(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

/** The main screen of a user who agreed to the policy, with its tabs loaded (the idiom tab plays its music). */
fun openMain(): MainActivity {
    // This is the flag LoginTest shows the policy dialog storing on confirm.
    MMKV.defaultMMKV().putBoolean("MMKV_HAS_AGREED_POLICY", true)
    // Every media file gets a ten-minute length, as in IdiomTest, for the idiom tab's player.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
    val main = open(MainActivity::class.java)
    shadowOf(Looper.getMainLooper()).idle()
    return main
}

/** Lets the replies still on their way arrive, then closes the screens the test opened (they leave EventBus). */
fun closeScreens() {
    // Ten rounds of a 30 ms sleep and a main-looper idle, 300 ms in all, let replies from
    // background threads reach the main thread and run.
    repeat(10) {
        Thread.sleep(30)
        shadowOf(Looper.getMainLooper()).idle()
    }
    val opened = screens.toList()
    screens.clear()
    // Each step runs only from a state that allows it. A screen built with create().start() is
    // STARTED, so it is stopped and destroyed without a pause. A screen already DESTROYED is left
    // alone.
    for (screen in opened) {
        val state = (screen.get() as androidx.lifecycle.LifecycleOwner).lifecycle.currentState
        if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) screen.pause()
        if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) screen.stop()
        if (state != androidx.lifecycle.Lifecycle.State.DESTROYED) screen.destroy()
    }

}

/**
 * Setting selectedItemId triggers the navigation listener the way a tap does. Idling then runs
 * whatever the switch queued on the main looper.
 */
fun MainActivity.selectTab(id: Int) {
    findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = id
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Looks first at the activity's started intents, then at the application's. Returns the target
 * class name, or the data URI for an intent with no component, such as the store link. Each read
 * removes the intent, so repeated calls see later starts. Returns null when neither shadow holds
 * an intent.
 */
fun android.app.Activity.startedNext(): String? =
    (shadowOf(this).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        ?.let { it.component?.className ?: it.data?.toString() }

@RunWith(RobolectricTestRunner::class)
class MainTest {

    @Before
    fun setUp() {
        server
        resetSession()
        ShadowDialog.reset()
        MMKV.defaultMMKV().putBoolean("MMKV_KEY_HAS_SHOW_RED_PACKET", true)
    }

    @After
    fun tearDown() {
        // closeScreens lets pending replies arrive before the screens close; the server's remote
        // config is emptied after that for the next test.
        closeScreens()
        clearRemote()
    }

    /**
     * Starts the splash, waits until it finishes and returns the class name of the screen it
     * started next.
     */
    private fun splashGoesOn(): String? {
        val splash = open(SplashActivity::class.java)
        waitUntil { splash.isFinishing }
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    /**
     * A signed-in user reaches MainActivity with the same token. After a reset, the splash signs
     * in as a guest, and the server also marks that user as a guest.
     */
    @Test
    fun coldStartReachesTheMainScreenSignedInOrAsTheDevicesGuest() {
        val token = signIn("13800000101")
        assertEquals(MainActivity::class.java.name, splashGoesOn())
        assertEquals(token, UserSession.token)

        resetSession()
        assertEquals(MainActivity::class.java.name, splashGoesOn())
        assertTrue(UserSession.isGuest())
        assertTrue(server.state.userByToken(UserSession.token).guest)
    }

    /**
     * With ad loads failing, the splash goes to the native ad page. That page shows its skip
     * control and, within five seconds, finishes and opens the main screen.
     */
    @Test
    fun withoutASplashAdTheNativeAdPageLeadsOnToTheMainScreen() {
        signIn("13800000105")
        StandInAds.failLoads = true
        try {
            val splash = open(SplashActivity::class.java)
            waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
            val next = shadowOf(splash).nextStartedActivity
            assertEquals(NativeAdInterstitialActivity::class.java.name, next.component!!.className)
            val page = open(NativeAdInterstitialActivity::class.java, next)
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.nativeSkip).visibility)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertTrue(page.isFinishing)
            assertEquals(MainActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        } finally {
            // failLoads stays set for later tests unless it is reset here, even when an assertion
            // above fails.
            StandInAds.failLoads = false
        }
    }

    /**
     * One LoginEvent finishes both chooser screens. Only the one opened without notSplashLogin
     * goes on to MainActivity.
     */
    @Test
    fun theLoginPathOfTheSplashGoesOnToTheMainScreenAfterALogin() {
        val fromSplash = open(LoginPathChooseActivity::class.java)
        val fromTab = open(LoginPathChooseActivity::class.java, Intent().putExtra("notSplashLogin", true))
        EventBus.getDefault().post(LoginEvent())
        assertTrue(fromSplash.isFinishing && fromTab.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(fromSplash).nextStartedActivity.component!!.className)
        assertNull(shadowOf(fromTab).nextStartedActivity)
    }

    @Test
    fun tabsSwitchAndTheHomeTabShowsTheNewUserWithdrawNotice() {
        signIn("13800000102")
        val main = openMain()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val notice = main.findViewById<View>(R.id.newUserNoticeLayout)
        assertEquals(View.VISIBLE, notice.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After one second the countdown reads 07:5x. A first launch nine minutes back, set below,
        // is therefore past the countdown.
        assertTrue(main.findViewById<TextView>(R.id.newUserDesc).text.matches(Regex("07:5\\d\\.\\d\\d后可提现0.3元")))

        val tabs = listOf(R.id.menuExchange, R.id.menuChengyu, R.id.menuTiger, R.id.menuMe, R.id.menuWithdraw)
        for ((index, tab) in tabs.withIndex()) {
            main.selectTab(tab)
            // The tabs in this order map to pages 1 to 4 and then 0, so the withdraw item is page
            // 0: (4 + 1) % 5 = 0.
            assertEquals((index + 1) % 5, pager.currentItem)
            assertEquals(if (tab == R.id.menuWithdraw) View.VISIBLE else View.GONE, notice.visibility)
        }
        notice.performClick()
        assertEquals(WithdrawActivity::class.java.name, main.startedNext())

        // After the countdown the notice offers the withdrawal until it is used once.
        main.newUserCountDownTimer?.cancel()
        MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
            .putLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis() - 9 * 60000)
        // Leaving and re-entering the withdraw tab makes the notice show the state that follows
        // from the new launch time.
        main.selectTab(R.id.menuMe)
        main.selectTab(R.id.menuWithdraw)

        assertEquals("当前可提现0.3元，点击提现", main.findViewById<TextView>(R.id.newUserDesc).text)
        notice.performClick()
        assertEquals(WithdrawActivity::class.java.name, main.startedNext())
        // Once used, the notice hides and stays hidden on a later visit to the tab.
        assertEquals(View.GONE, notice.visibility)
        main.selectTab(R.id.menuWithdraw)
        assertEquals(View.GONE, notice.visibility)
    }

    /**
     * With default remote config, one back press finishes the main screen. With homeback_ad_enable
     * set to 0 it takes two presses, and the first shows the exit toast.
     */
    @Test
    fun backTwiceExitsOrTheBackAdClosesTheApp() {
        signIn("13800000103")
        var main = openMain()
        main.onBackPressed()
        waitUntil { main.isFinishing }

        remote("homeback_ad_enable" to 0)
        main = openMain()
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** The device calendar: it keeps what is inserted. */
    class CalendarProvider : ContentProvider() {
        /**
         * Each insert is stored with a copy of its values, so later changes by the caller do not
         * alter what the test reads.
         */
        val rows = mutableListOf<Pair<Uri, ContentValues>>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows.add(uri to ContentValues(values))
            // The returned id is the row count with the query removed, so ids run 1, 2, 3 in
            // insert order.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size.toLong())
        }
        /**
         * query returns no cursor, and update and delete change nothing; only inserts are
         * recorded.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    /**
     * Thirty seconds of idling bring both prompts. The rating prompt opens the store and clears
     * its flag. The calendar prompt asks for both calendar permissions: a denial gives the failure
     * toast, and a grant inserts two daily events with two reminders.
     */
    @Test
    fun theRatePromptOpensTheMarketAndTheCalendarPromptAddsTheReminders() {
        MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_EVALUATE_DIALOG", true)
        MMKV.defaultMMKV().putBoolean("MMKV_KEY_NEED_SHOW_CALENDER_DIALOG", true)
        val main = openMain()
        // Resetting after the main screen opens leaves only the dialogs shown during the thirty
        // seconds below.
        ShadowDialog.reset()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        val dialogs = ShadowDialog.getShownDialogs().filterIsInstance<CommonChooseAlert>()
        val rate = dialogs.first { it.findViewById<TextView>(R.id.text1)!!.text == "喜欢我，给个五星好评吧" }
        val calendar = dialogs.first { it.findViewById<TextView>(R.id.text1)!!.text == "开启日历提醒" }

        rate.findViewById<View>(R.id.ensureBtn)!!.performClick()
        assertEquals("market://details?id=com.priroto.walkerpal", main.startedNext())
        assertFalse(MMKV.defaultMMKV().getBoolean("MMKV_KEY_NEED_SHOW_EVALUATE_DIALOG", true))

        calendar.findViewById<View>(R.id.ensureBtn)!!.performClick()
        val permissions = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        assertEquals(permissions.toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // The screen handles request code 1001. -1 is PackageManager.PERMISSION_DENIED for both
        // permissions.
        main.onRequestPermissionsResult(1001, permissions, intArrayOf(-1, -1))
        assertEquals("获取日历权限失败", ShadowToast.getTextOfLatestToast())

        // The provider is registered only after the denial, so only the granted path reaches it.
        val provider = Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        main.onRequestPermissionsResult(1001, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // Events and reminders arrive at one provider and are told apart by URI path; query
        // parameters play no part.
        val events = provider.rows.filter { it.first.path == CalendarContract.Events.CONTENT_URI.path }.map { it.second }
        assertEquals(listOf("【走路赚钱花】签到啦，一大波金币等你拿，马上提现哦~", "【走路赚钱花】快来领取步数金币，随机金币啦~"),
            events.map { it.getAsString(CalendarContract.Events.TITLE) })
        assertTrue(events.all { it.getAsString(CalendarContract.Events.RRULE).startsWith("FREQ=DAILY;INTERVAL=1;UNTIL=2") })
        assertEquals(2, provider.rows.count { it.first.path == CalendarContract.Reminders.CONTENT_URI.path })
        assertEquals("添加日历成功", ShadowToast.getTextOfLatestToast())
        assertTrue(MMKV.defaultMMKV().getBoolean("MMKV_KEY_HAS_CALENDER_SET_BEFORE", false))
    }

    /**
     * A minimum of 63 brings a blocking alert that stays up after the store opens. A minimum of 62
     * shows no alert, so the threshold lies between the two.
     */
    @Test
    fun anOlderVersionMustUpgrade() {
        remote("min_version_code" to 63)
        val main = openMain()
        val alert = ShadowDialog.getShownDialogs().filterIsInstance<SimpleAlert>().single()
        assertEquals("您当前版本过低，请升级到最新版本。", alert.findViewById<TextView>(R.id.title)!!.text)
        alert.findViewById<View>(R.id.ok)!!.performClick()
        assertEquals("market://details?id=com.priroto.walkerpal", main.startedNext())
        assertTrue(alert.isShowing)

        // Cleared first so the server holds only the new value when remote sets it.
        clearRemote()
        remote("min_version_code" to 62)
        ShadowDialog.reset()
        openMain()
        assertTrue(ShadowDialog.getShownDialogs().none { it is SimpleAlert })
    }

    /**
     * Signed out, sharing goes straight to login, or through a prompt once login_prompt_enable is
     * 1. Signed in, the invite code is shown in an alert. With WeChat installed, a share dialog
     * copies the invite text to the clipboard and closes.
     */
    @Test
    fun inviteSharingAsksToLogInThenShowsOrCopiesTheInvite() {
        val main = openMain()
        main.showInviteShareDialog(null)
        assertEquals(LoginPathChooseActivity::class.java.name, main.startedNext())

        remote("login_prompt_enable" to 1)
        main.showInviteShareDialog(null)
        val prompt = ShadowDialog.getLatestDialog() as SimpleAlert
        prompt.findViewById<View>(R.id.ok)!!.performClick()
        assertEquals(LoginPathChooseActivity::class.java.name, main.startedNext())

        val user = server.state.userByToken(signIn("13800000104"))
        // The alert text is checked against this locally set code, while the copied text below is
        // checked against the server user's code.
        UserSession.userInfo = walk.app.core.common.UserInfo("104", inviteCode = "WP000104")
        main.showInviteShareDialog(null)
        assertEquals("好友下载“走路赚钱花”并输入你的邀请码：WP000104，您可获赠2000金币。",
            (ShadowDialog.getLatestDialog() as SimpleAlert).findViewById<TextView>(R.id.title)!!.text)

        installWeChat()
        main.showInviteShareDialog(null)
        waitUntil { ShadowDialog.getLatestDialog() is WXShareAlert }
        val share = ShadowDialog.getLatestDialog()
        share.findViewById<View>(R.id.pasteButton)!!.performClick()
        assertEquals("走路就能赚钱，帮我点一下，咱俩都有钱，当天提现！我的邀请码：${user.inviteCode}",
            main.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertFalse(share.isShowing)
    }

    /**
     * Both status replies report the session as replaced. The app must log out once, and the
     * second reply must not finish the login screen that the first one opened.
     */
    @Test
    fun twoExpiredStatusRepliesLogOutOnceAndLeaveTheLoginScreenOpen() {
        val token = signIn("13800000106")
        server.state.login(server.state.userByToken(token)) // the same account signs in elsewhere
        // Two screens start, each sending a status check, before either reply is in.
        Robolectric.buildActivity(ServiceActivity::class.java).create().start()
        Robolectric.buildActivity(ServiceActivity::class.java).create().start()
        // Polls OkHttp's dispatcher for up to ten seconds until no call is running, so both
        // replies are in before the main looper runs.
        val calls = (CommonUtils.retrofit.callFactory() as OkHttpClient).dispatcher()
        val end = System.currentTimeMillis() + 10000
        while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(20)
        // Main-looper tasks run one at a time and only while still logged in, up to 50 of them.
        // The loop therefore stops right after the logout and leaves the later reply queued.
        repeat(50) { if (UserSession.isLoggedIn()) shadowOf(Looper.getMainLooper()).runOneTask() }
        assertFalse(UserSession.isLoggedIn())

        // The login screen opens, then the second reply arrives.
        val login = open(LoginPathChooseActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(login.isFinishing)
    }
}
