/*
 * Drives the idiom puzzle page under Robolectric against the server object the tests share. Each
 * test builds a bare AppCompatActivity, adds IdiomFragment to it and waits until four idiom groups
 * are loaded. Clicks go to the option cells' text views. Results are read from three places: the
 * FillSucceedEvent and FillErrorEvent objects a listener collects from the default EventBus, the
 * dialogs ShadowDialog reports, and the values stored in MMKV and on the server's user records.
 * setUp resets the session and registers the listener before any page opens. tearDown destroys
 * every host before unregistering, so no page or listener outlives its test.
 */
package com.priroto.walkerpal

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.core.idiom.event.FillErrorEvent
import app.core.idiom.event.FillSucceedEvent
import app.walker.core.common.UserSession
import com.priroto.walkerpal.modules.idiom.IdiomFragment
import com.priroto.walkerpal.modules.idiom.alert.IdiomGetCoinAlert
import com.priroto.walkerpal.modules.idiom.alert.IdiomGetRedAlert
import com.priroto.walkerpal.modules.idiom.alert.IdiomMeansAlert
import com.priroto.walkerpal.modules.idiom.alert.IdiomPassAlert
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IdiomTest {
    /**
     * JUnit builds a new IdiomTest for every test, so these lists and the listener start empty
     * each time.
     */
    private val successes = mutableListOf<FillSucceedEvent>()
    private val errors = mutableListOf<FillErrorEvent>()
    private val listener = object {
        @Subscribe
        fun onSuccess(event: FillSucceedEvent) {
            successes.add(event)
        }

        @Subscribe
        fun onError(event: FillErrorEvent) {
            errors.add(event)
        }
    }

    @Before
    fun setUp() {
        // Reading server on its own line makes it initialised before resetSession and the page use
        // it.
        server
        resetSession()
        EventBus.getDefault().register(listener)
        // the device's media player: every sound and the music play for ten minutes
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
    }

    @After
    fun tearDown() {
        hosts.forEach { it.destroy() } // the page leaves the event bus
        // The default EventBus is one instance for the whole run, so a listener left registered
        // would still be called for later tests' events.
        EventBus.getDefault().unregister(listener)
    }

    /**
     * open records every host here so tearDown can destroy it. A test that destroys a host itself
     * first removes it from this list.
     */
    private val hosts = mutableListOf<ActivityController<AppCompatActivity>>()

    /** The idiom page (tab 2) in a screen of its own, with its level loaded. */
    private fun open(): IdiomFragment {
        // setup() takes the activity through create, start and resume, so the fragment can be
        // committed straight away.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { hosts.add(it) }.get()
        val page = IdiomFragment()
        // commitNow runs the transaction synchronously, so the page's view exists before the wait
        // below starts polling.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // A loaded level has four groups in these tests. Polling on the group count waits for the
        // level reply instead of guessing a delay.
        waitUntil { page.idiomGroups.size == 4 }
        return page
    }

    /** Picks the option with this character. */
    private fun IdiomFragment.pick(character: String) =
        idiomAnswerCellViewList.first { it.actualText == character && it.currentState == 1002 }
            .findViewById<View>(R.id.idolText).performClick()

    /** Fills the focused cell right until the board is solved. */
    private fun IdiomFragment.solve() {
        // Each pass picks the focused cell's own answer. The loop ends once every selectable cell
        // is in state 1007, the state the first test checks on a cell of a completed group. pick
        // throws NoSuchElementException when no option in state 1002 carries the needed character.
        while (selectableCells.any { it.currentState != 1007 }) {
            pick(currentFocusCell.actualText)
            waitUntil { true }
        }
    }

    /**
     * idleFor moves the paused main looper's clock forward by the given seconds and runs the tasks
     * that fall due, so delayed dialogs appear without real waiting.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Checks level 1's board, then checks two outcomes. Two right picks complete the first group
     * and post one success. A wrong second group posts exactly one error, and a further pick adds
     * no second error.
     */
    @Test
    fun aLevelLoadsAndARightGroupPostsSuccessAWrongOneTheErrorOnce() {
        val page = open()
        assertEquals("1", page.requireView().findViewById<TextView>(R.id.currentLevelTitleText).text)
        assertEquals(listOf("一心一意", "画龙点睛", "守株待兔", "亡羊补牢"), page.idioms)
        assertEquals("一", page.idiomCellViewList[10].showedText) // row 1, column 1: given
        assertEquals("", page.idiomCellViewList[11].showedText) // hidden, to be filled
        // The first group holds two of the eight hidden cells, so picking 心 and then 意 completes
        // it.
        assertEquals(8, page.selectableCells.size)

        page.pick("心")
        page.pick("意")
        waitUntil { successes.size == 1 }
        assertTrue(page.idiomGroups[0].completed)
        assertEquals(1007, page.idiomCellViewList[11].currentState)

        // the second group filled with two characters the board does not take: one error, and none on later picks
        val needed = page.selectableCells.map { it.actualText }
        // At least two such options must be in state 1002, or wrong[1] throws
        // IndexOutOfBoundsException.
        val wrong = page.idiomAnswerCellViewList.filter { it.currentState == 1002 && it.actualText !in needed }
        wrong[0].findViewById<View>(R.id.idolText).performClick()
        wrong[1].findViewById<View>(R.id.idolText).performClick()
        waitUntil { true }
        assertEquals(1, errors.size)
        // A correct character after the error must not raise the error count, and the group stays
        // incomplete.
        page.pick(page.currentFocusCell.actualText)
        waitUntil { true }
        assertEquals(1, errors.size)
        assertFalse(page.idiomGroups[1].completed)
    }

    /**
     * Solves all four groups, then follows the timed dialogs. Two seconds on, the coin dialog
     * shows +20 and the server user has 20 coins. Three more seconds bring the pass dialog. Its
     * grid opens each idiom's meaning, and its next-level button loads level 2 and stores 2 in
     * MMKV.
     */
    @Test
    fun theLastGroupPassesTheLevelWithItsCoinsAndShowsMeanings() {
        // Signing in first gives the server user whose balance must match the dialog's +20.
        val user = server.state.userByToken(signIn("13500000001"))
        val page = open()
        page.solve()
        assertEquals(4, successes.size)
        idle(2)
        waitUntil { ShadowDialog.getLatestDialog() is IdiomGetCoinAlert }
        assertEquals("+20金币", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.incrCoinsCount)!!.text)
        assertEquals(20, user.coins)
        idle(3)
        val pass = ShadowDialog.getLatestDialog() as IdiomPassAlert
        assertEquals("恭喜通过第1关", pass.findViewById<TextView>(R.id.currentPassLevel)!!.text)

        val grid = pass.findViewById<RecyclerView>(R.id.idiomGrid)!!
        // Each poll advances the looper 20 ms so the RecyclerView can lay out its four rows.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); grid.childCount == 4 }
        grid.getChildAt(1).performClick()
        val meaning = ShadowDialog.getLatestDialog() as IdiomMeansAlert
        waitUntil { meaning.findViewById<TextView>(R.id.idiomMeaning)!!.text.isNotEmpty() }
        assertEquals("画龙点睛", meaning.findViewById<TextView>(R.id.idiomTitle)!!.text)
        // The meaning shown must be the server's own text for that idiom. It arrives after the
        // dialog opens, which is why the test waits for non-empty text above.
        assertEquals(server.state.idiom.idioms["画龙点睛"], meaning.findViewById<TextView>(R.id.idiomMeaning)!!.text)
        meaning.findViewById<View>(R.id.ensureBtn)!!.performClick()

        pass.findViewById<View>(R.id.nextLevelBtn)!!.performClick()
        waitUntil { page.idioms.firstOrNull() == "对牛弹琴" }
        assertEquals("2", page.requireView().findViewById<TextView>(R.id.currentLevelTitleText).text)
        // 1 is the default here, so reading 2 proves the level was written.
        assertEquals(2, MMKV.defaultMMKV().getInt("MMKV_KEY_IDIOM_USER_LEVEL", 1))
    }

    /**
     * The stored level is 5 and the red-packet amount is 100 coins. Solving the level shows the
     * red-packet dialog first. Claiming it stores 5 as the last red-packet level and leads to the
     * pass dialog.
     */
    @Test
    fun atItsLevelTheRedPacketComesBeforeThePassDialog() {
        signIn("13500000002")
        MMKV.defaultMMKV().putInt("MMKV_KEY_IDIOM_USER_LEVEL", 5)
        WPApplication.idiomRedPacketCoins = 100
        val page = open()
        page.solve()
        idle(2)
        waitUntil { ShadowDialog.getLatestDialog() is IdiomGetRedAlert }
        val red = ShadowDialog.getLatestDialog()
        assertEquals("100金币", red.findViewById<TextView>(R.id.getRedMoneyTv)!!.text)
        red.findViewById<View>(R.id.getRedParket)!!.performClick()
        // 0 is the default, so reading 5 shows the claim stored the current level.
        assertEquals(5, MMKV.defaultMMKV().getInt("MMKV_KEY_IDIOM_LAST_GETRED_LEVEL", 0))
        val pass = ShadowDialog.getLatestDialog() as IdiomPassAlert
        assertEquals("5", pass.findViewById<TextView>(R.id.nextRedInterval)!!.text) // the next red packet, five levels on
    }

    /**
     * Holding the server.state monitor keeps the server from answering while the coin request goes
     * out and the page is destroyed, so the reply lands after the page is gone. The coins must
     * still reach both UserSession and the server user.
     */
    @Test
    fun coinsThatComeAfterThePageIsLeftAreKept() {
        val user = server.state.userByToken(signIn("13500000003"))
        val page = open()
        page.solve()
        synchronized(server.state) {
            idle(2) // the level's coins are asked for
            // removeAt(0) takes the host off the list so tearDown does not destroy it a second
            // time.
            hosts.removeAt(0).pause().stop().destroy()
        }
        waitUntil { UserSession.coins == 20 }
        assertEquals(20, user.coins)
    }

    /**
     * Detaching the fragment destroys its view and must take the player to END. Attaching again
     * reloads the level and starts a player that is playing.
     */
    @Test
    fun aPageViewThatIsGoneReleasesItsMusic() {
        val page = open()
        val music = page.mediaPlayer
        val level = page.levelInfo
        page.parentFragmentManager.beginTransaction().detach(page).commitNow()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).state)
        page.parentFragmentManager.beginTransaction().attach(page).commitNow()
        // The identity check passes only for a newly loaded levelInfo object, not for equal
        // content.
        waitUntil { page.levelInfo !== level }
        assertTrue(page.mediaPlayer.isPlaying)
    }

    /**
     * The switch image, its MMKV flag (true by default) and the player all follow each click: off
     * after the first click, on again after the second.
     */
    @Test
    fun theMusicSwitchIsKept() {
        val page = open()
        val switch = page.requireView().findViewById<ImageView>(R.id.musicOnOFF)
        assertEquals(R.mipmap.ic_music_on, shadowOf(switch.drawable).createdFromResId)
        switch.performClick()
        assertFalse(MMKV.defaultMMKV().getBoolean("MMKV_KEY_IDIOM_MUSIC_SWITCH_ON", true))
        assertEquals(R.mipmap.ic_music_off, shadowOf(switch.drawable).createdFromResId)
        assertFalse(page.mediaPlayer.isPlaying)
        switch.performClick()
        assertTrue(MMKV.defaultMMKV().getBoolean("MMKV_KEY_IDIOM_MUSIC_SWITCH_ON", true))
        assertTrue(page.mediaPlayer.isPlaying)
    }
}
