/*
 * Drives the turntable screen in Robolectric and checks what the draw button does, what it shows
 * and what it stores. Each test seeds MMKV with a chance count, a weekly draw count or a day's
 * video count, opens the activity and taps the button. It then reads back the count label, the
 * button's drawable resource, the dialog the spin ends in, the wheel's rotation and the per-prize
 * piece counts stored in the reward database. Spins only finish once the main looper is advanced
 * past the animation. Video grants and doubled prizes only finish once a polled condition holds.
 */
package com.priroto.walkerpal

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.main.storage.db.DbOpenHelper
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.turntable.GetDebrisAlert
import com.priroto.walkerpal.modules.turntable.GetDebrisChanceAlert
import com.priroto.walkerpal.modules.turntable.TurntableActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TurntableTest {
    /**
     * A getter rather than a stored value, so every use fetches the default instance anew, after
     * setUp has reset the session.
     */
    private val mmkv get() = MMKV.defaultMMKV()

    @Before
    fun setUp() {
        // The bare read of server is evaluated only for its side effects; the value is thrown
        // away, and it comes before the session reset.
        server
        resetSession()
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are laid
     * out and clickable on return.
     */
    private fun open() = Robolectric.buildActivity(TurntableActivity::class.java).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * createdFromResId is the resource id the button's drawable was inflated from, so tests
     * compare it with R.mipmap ids rather than with bitmaps.
     */
    private fun Activity.buttonImage() = shadowOf(findViewById<ImageView>(R.id.btn_truntable).drawable).createdFromResId

    /**
     * Advancing the paused main looper by 3.1 s runs every task posted in that window, so the spin
     * animation completes and its result dialog is shown.
     */
    private fun spinToTheEnd() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))

    /** The pieces drawn of each prize, by prize id 0..7. */
    private fun pieces(): List<Int> {
        // Opens the database directly and reads the COUNT column sorted by REWARD_ID, so list
        // index n is the count of the row with the n-th smallest id.
        val cursor = DbOpenHelper(RuntimeEnvironment.getApplication(), "reward_db").readableDatabase
            .rawQuery("SELECT COUNT FROM TURN_REWARD ORDER BY REWARD_ID", null)
        // The sequence ends at the first null, which moveToNext returning false produces after the
        // last row; the cursor is closed only after toList has drained it.
        return generateSequence { if (cursor.moveToNext()) cursor.getInt(0) else null }.toList().also { cursor.close() }
    }

    @Test
    fun aDrawSpendsAChanceShowsThePrizeAndRecordsItsPiece() {
        signIn("13800000001")
        mmkv.putInt("MMKV_TURN_LEFT_COUNT", 2)
        val page = open()
        assertEquals("2", page.text(R.id.tv_count))

        page.findViewById<View>(R.id.btn_truntable).performClick()
        // The chance is spent on the tap itself, before the 3.1 s spin ends, and the week's draw
        // counter goes from 0 to 1 at the same moment.
        assertEquals("1", page.text(R.id.tv_count))
        assertEquals(1, mmkv.getInt("MMKV_WEEK_CHOOSE_COUNT", 0))
        spinToTheEnd()

        val alert = ShadowDialog.getLatestDialog() as GetDebrisAlert
        // indexOf finds the first prize holding exactly one piece. Index 0 is the entry whose name
        // in the list below is empty, so the range check excludes it.
        val prize = pieces().indexOf(1)
        assertTrue(prize in 1..7) // the first draws of a week always give a piece
        val names = listOf("", "华为P30 pro", "iPad Air3", "小米平衡车", "200元红包", "20元红包", "5元红包", "10G流量")
        assertEquals(names[prize], alert.findViewById<TextView>(R.id.debrisName)!!.text.toString())
        assertEquals("恭喜获得碎片X1", alert.findViewById<TextView>(R.id.getCount)!!.text.toString())

        // the double button plays a video and then gives the piece a second time
        alert.findViewById<View>(R.id.doubleCoinButton)!!.performClick()
        // The video and second grant complete asynchronously, so the piece count is polled rather
        // than read once.
        waitUntil { pieces()[prize] == 2 }
        // A total of 2 shows the second piece went to the same prize and to no other.
        assertEquals(2, pieces().sum())
    }

    @Test
    fun theVideoButtonGrantsChancesUpToTheDailyCapAndAgainOnANewDay() {
        signIn("13800000002")
        val page = open()
        // With no sign-in chances seeded the count is 0, so the button shows its video image
        // instead of the draw image.
        assertEquals(R.mipmap.btn_truntable_video, page.buttonImage())
        page.findViewById<View>(R.id.btn_truntable).performClick()
        assertEquals("加载中，请稍等", ShadowToast.getTextOfLatestToast())
        waitUntil { ShadowDialog.getLatestDialog() is GetDebrisChanceAlert }
        val alert = ShadowDialog.getLatestDialog()
        assertEquals("抽奖机会 X2", alert.findViewById<TextView>(R.id.getChanceTv)!!.text.toString())
        assertEquals("2", page.text(R.id.tv_count))
        assertEquals(R.mipmap.btn_truntable, page.buttonImage())
        // The day's video count records the 2 chances granted, the same number shown in the alert
        // and the count label.
        assertEquals(2, mmkv.getInt("MMKV_VIDEO_DRAWCOUNT_DAY_COUNT", 0))

        // today's videos used up, no chances left: the button is off
        mmkv.putInt("MMKV_TURN_LEFT_COUNT", 0)
        // A day count of 10 together with zero chances left is what the screen treats as nothing
        // more to do today.
        mmkv.putInt("MMKV_VIDEO_DRAWCOUNT_DAY_COUNT", 10)
        assertEquals(R.mipmap.btn_truntable_disable, open().buttonImage())

        // the next day the video button is back, and its grant replaces the old day's count
        mmkv.putLong("MMKV_VIDEO_DRAWCOUNT_DAY_TIME", System.currentTimeMillis() - 86_400_000L)
        val nextDay = open()
        assertEquals(R.mipmap.btn_truntable_video, nextDay.buttonImage())
        nextDay.findViewById<View>(R.id.btn_truntable).performClick()
        waitUntil { nextDay.text(R.id.tv_count) == "2" }
        // The count is 2, not 10 + 2, because the new day's grant starts the count over.
        assertEquals(2, mmkv.getInt("MMKV_VIDEO_DRAWCOUNT_DAY_COUNT", 0))
    }

    @Test
    fun lateInTheWeekADrawCanGiveNothingAndTheWheelIdlesAgain() {
        signIn("13800000003")
        mmkv.putInt("MMKV_TURN_LEFT_COUNT", 1)
        // A weekly count of 120 puts the draw late in the week, where the test expects the draw to
        // yield nothing.
        mmkv.putInt("MMKV_WEEK_CHOOSE_COUNT", 120)
        val page = open()
        page.findViewById<View>(R.id.btn_truntable).performClick()
        spinToTheEnd()

        val alert = ShadowDialog.getLatestDialog() as GetDebrisAlert
        assertEquals(View.VISIBLE, alert.findViewById<View>(R.id.getChanceTv)!!.visibility)
        assertEquals(View.INVISIBLE, alert.findViewById<View>(R.id.debrisLayout)!!.visibility)
        // All eight prize rows, including id 0, are still 0, so a no-prize draw stores nothing.
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 0, 0), pieces())
        val wheel = page.findViewById<View>(R.id.iv_truntable)
        // 360 * 4 + 65 = 1505 degrees: four full turns plus 65 degrees, the angle the spin ends at
        // here.
        assertEquals(360 * 4 + 65f, wheel.rotation) // stopped at the no-prize sector
        val okButton = alert.findViewById<TextView>(R.id.doubleCoinButton)!!
        assertEquals("好的", okButton.text.toString())
        okButton.performClick()
        assertFalse(alert.isShowing)
        assertEquals(0f, wheel.rotation) // the idle spin starts over
        // The only chance was spent, so the button falls back to the video image.
        assertEquals(R.mipmap.btn_truntable_video, page.buttonImage())
    }

    @Test
    fun withoutASessionTheButtonOpensLogin() {
        mmkv.putInt("MMKV_TURN_LEFT_COUNT", 1)
        val page = open()
        page.findViewById<View>(R.id.btn_truntable).performClick()
        val next = shadowOf(page).nextStartedActivity
        // Without a session the tap goes to login with notSplashLogin set to true instead of
        // spinning.
        assertEquals(LoginPathChooseActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("notSplashLogin", false))
        // The label still reads 1: a tap that goes to login spends no chance.
        assertEquals("1", page.text(R.id.tv_count))
    }
}
