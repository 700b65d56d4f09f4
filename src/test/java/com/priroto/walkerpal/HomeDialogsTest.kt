package com.priroto.walkerpal

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.walker.core.common.UserSession
import base.app.main.home.model.checkin.CheckInInfo
import base.app.main.home.model.checkin.SignStatus
import com.priroto.walkerpal.modules.home.alert.CheckInAlert
import com.priroto.walkerpal.modules.home.alert.GetCoinSuccessAlert
import com.priroto.walkerpal.modules.home.alert.GetCoinsLimitAlert
import com.priroto.walkerpal.modules.home.alert.GetRandomCoinSuccessAlert
import com.priroto.walkerpal.modules.home.alert.RedPacketAlert
import com.priroto.walkerpal.modules.home.alert.RedPacketGotAlert
import com.priroto.walkerpal.modules.home.alert.ShareWXAlert
import com.priroto.walkerpal.modules.home.alert.WXChooseAlert
import com.priroto.walkerpal.modules.home.alert.WXShareAlert
import com.priroto.walkerpal.modules.home.alert.WallAlert
import com.priroto.walkerpal.modules.me.HealthActivity
import com.tencent.mmkv.MMKV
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeDialogsTest {
    private val calls = mutableListOf<String>()
    private lateinit var activity: BaseActivity

    @Before
    fun setUp() {
        ShadowDialog.reset()
        UserSession.coins = 12345
        UserSession.rate = 10000
        activity = Robolectric.buildActivity(HealthActivity::class.java).setup().get()
    }

    /** Taps the view, then lets the dialog's dismiss listener run. */
    private fun Dialog.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun coinSuccessClosesAfterThreeSecondsOrDoubles() {
        var alert = GetCoinSuccessAlert(activity, 300, 1, "步数兑换成功")
        alert.dismissCallback = { calls.add("dismiss") }
        alert.doubleCoinCallback = { calls.add("double") }
        alert.show()
        assertEquals("步数兑换成功", alert.text(R.id.getCoinTitle))
        assertEquals("300金币", alert.text(R.id.getMoney))
        assertEquals("1.23元", alert.text(R.id.currentMoneyTextView))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(alert.text(R.id.closeButton).toInt() in 1..3)
        assertFalse(alert.findViewById<Button>(R.id.closeButton)!!.isClickable)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(alert.findViewById<Button>(R.id.closeButton)!!.isClickable)
        alert.click(R.id.closeButton)
        assertFalse(alert.isShowing)
        assertEquals(listOf("dismiss"), calls)

        calls.clear()
        alert = GetCoinSuccessAlert(activity, 300, 1, null)
        alert.dismissCallback = { calls.add("dismiss") }
        alert.doubleCoinCallback = { calls.add("double") }
        alert.show()
        alert.click(R.id.doubleCoinButton)
        assertFalse(alert.isShowing)
        assertEquals(listOf("double", "dismiss"), calls)

        alert = GetCoinSuccessAlert(activity, 600, 2, null)
        alert.show()
        assertEquals("翻倍成功", alert.text(R.id.getCoinTitle))
        assertEquals(View.GONE, alert.findViewById<View>(R.id.doubleCoinButton)!!.visibility)
    }

    @Test
    fun randomCoinAndLimitDialogs() {
        val random = GetRandomCoinSuccessAlert(activity, 50, 1)
        random.dismissCallback = { calls.add("dismiss") }
        random.doubleCoinCallback = { calls.add("double") }
        random.show()
        assertEquals("+50 ", random.text(R.id.doubleCoinNum))
        random.click(R.id.doubleCoinButton)
        assertFalse(random.isShowing)
        assertEquals(listOf("dismiss", "double"), calls)

        calls.clear()
        val limit = GetCoinsLimitAlert(activity, GetCoinsLimitAlert.LimitType.STEPS_LIMIT, 300)
        limit.confirmCallback = { calls.add("video") }
        limit.show()
        assertEquals("步数兑换超过限额", limit.text(R.id.titleTextView))
        assertEquals("看视频兑换300金币", limit.text(R.id.confirmButton))
        assertEquals("我的金币：12345=1.23元", limit.text(R.id.myCoins))
        limit.click(R.id.confirmButton)
        assertFalse(limit.isShowing)
        val giveUp = GetCoinsLimitAlert(activity, GetCoinsLimitAlert.LimitType.RANDOM_COINS_LIMIT, 0)
        giveUp.confirmCallback = { calls.add("video") }
        giveUp.show()
        giveUp.click(R.id.giveUpButton)
        assertFalse(giveUp.isShowing)
        assertEquals(listOf("video"), calls)
    }

    @Test
    fun redPacketsHandTheirAmountOn() {
        val shown = MMKV.defaultMMKV().getInt("MMKV_USER_RED_SHOW_COUNT", 0)
        val packet = RedPacketAlert(activity, 3)
        var amount = 0
        packet.amountCallback = { amount = it }
        packet.dismissCallback = { calls.add("dismiss") }
        packet.show()
        assertEquals(shown + 1, MMKV.defaultMMKV().getInt("MMKV_USER_RED_SHOW_COUNT", 0))
        packet.click(R.id.confirmButton)
        assertFalse(packet.isShowing)
        assertTrue(amount in 10000..30000 && amount % 1000 == 0)
        assertEquals("%.1f".format(amount / 10000f), packet.text(R.id.getMoney))

        val got = RedPacketGotAlert(activity, 12345)
        got.continueCallback = { calls.add("continue") }
        got.show()
        assertEquals("1.2", got.text(R.id.getMoney))
        assertEquals("领取", got.text(R.id.confirmButton))
        assertEquals(View.GONE, got.findViewById<View>(R.id.redDialogClose)!!.visibility)
        got.click(R.id.confirmButton)
        assertFalse(got.isShowing)
        assertEquals(listOf("dismiss", "continue"), calls)
    }

    @Test
    fun weChatShareChooseAndAppWall() {
        val share = ShareWXAlert(activity, 1001, 5, 20, 80)
        share.resultCallback = { calls.add("share $it") }
        share.show()
        assertEquals("5天", share.text(R.id.thisMonthCheckCount))
        assertEquals("80%", share.text(R.id.exceedPercent))
        share.click(R.id.shareBtn)
        val choose = ShadowDialog.getLatestDialog() as WXChooseAlert
        choose.click(R.id.shareFirends)
        assertFalse(choose.isShowing)
        assertFalse(share.isShowing)
        assertEquals(listOf("share 1002"), calls)

        val paste = WXShareAlert(activity, "走路赚钱，邀请码WP000001")
        paste.copyCallback = { calls.add("copied") }
        paste.show()
        paste.click(R.id.pasteButton)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("走路赚钱，邀请码WP000001", clipboard.primaryClip!!.getItemAt(0).text)
        assertFalse(paste.isShowing)

        val wall = WallAlert(activity)
        wall.okCallback = { calls.add("wall") }
        wall.show()
        wall.click(R.id.closeImageView)
        assertFalse(wall.isShowing)
        val wallAgain = WallAlert(activity)
        wallAgain.okCallback = { calls.add("wall") }
        wallAgain.show()
        wallAgain.click(R.id.ensureButton)
        assertEquals(listOf("share 1002", "copied", "wall"), calls)
    }

    @Test
    fun checkInShowsTheDayAndOffersTheDouble() {
        val info = CheckInInfo(2, SignStatus.CHECKED, 88, 5, 5, 1)
        val alert = CheckInAlert(activity, info, 3, info.isDouble)
        alert.onConfirm = { calls.add("double") }
        alert.onDismiss = { calls.add("dismiss") }
        alert.show()
        assertEquals("已签到3天, 获得88金币", alert.text(R.id.getMoney))
        assertEquals("12,345", alert.text(R.id.coinCount))
        alert.click(R.id.doubleButton)
        assertEquals(listOf("double", "dismiss"), calls)

        val plain = CheckInAlert(activity, info, 3, 0)
        plain.onConfirm = { calls.add("double") }
        plain.show()
        assertEquals(View.GONE, plain.findViewById<View>(R.id.doubleButton)!!.visibility)
        plain.click(R.id.closeButton)
        assertFalse(plain.isShowing)
        assertEquals(2, calls.size)
    }
}
