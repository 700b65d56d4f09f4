/*
 * Robolectric tests of the reward video and interstitial screens. Each reward test caches a reward
 * ad under an id, opens the screen on it, advances the paused main-looper clock, and checks the
 * views and the order of recorded events. The last test builds the interstitial screen and drives
 * its WebView page.
 */
package com.priroto.walkerpal

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import b.l.b.d.a_2
import com.pw.view.InterstitialActivity
import com.welsatro.ad.callback.OnRewardAdInteractionListener
import com.welsatro.ad.network.apirequest.entity.PreLoadEntity
import com.welsatro.ad.network.apirequest.entity.RewardLevelEntity
import com.welsatro.ad.sdk.AdCache
import com.welsatro.ad.sdk.RewardVideoActivity
import com.welsatro.ad.vdplayer.PlayerException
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import b.l.b.d.c as InterstitialTemplate

@RunWith(RobolectricTestRunner::class)
class AdScreensTest {
    /**
     * Filled by the listener from setUp, one entry per callback in arrival order. JUnit makes a
     * new instance per test, so each test starts with an empty list.
     */
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        // Set before each test, so every reward screen opened afterwards reports into events.
        AdCache.getInstance().rewardListener = object : OnRewardAdInteractionListener {
            override fun onADClick() { events.add("click") }
            override fun onADClose() { events.add("close") }
            override fun onADShow() { events.add("show") }
            override fun onAdSkip() { events.add("skip") }
            override fun onError(code: Int, message: String) { events.add("error $code") }
            override fun onVideoComplete() { events.add("reward") }
        }
    }

    /** Caches a reward ad with a video under the id and opens the reward screen on it. */
    private fun openRewardVideo(id: String): RewardVideoActivity = rewardVideo(id).get()

    /**
     * The cached entry carries the name, description and video URL in both planInfo's self_data
     * and selfData. setup() takes the screen through create, start, resume and visible.
     */
    private fun rewardVideo(id: String): ActivityController<RewardVideoActivity> {
        val material = PreLoadEntity.MaterialContent().apply {
            name = "走路赚钱"
            desc = "每天走路领金币"
            video_url = "https://ads.example/video/reward.mp4"
        }
        val selfData = PreLoadEntity.PlanInfo.SelfData().apply { material_content = material }
        AdCache.getInstance().rewardLevelMap[id] = RewardLevelEntity().apply {
            planInfo = PreLoadEntity.PlanInfo().apply { self_data = selfData }
            this.selfData = selfData
        }
        // The screen finds the cached entry by this id. An id with no entry takes the error path
        // the second test checks.
        val intent = Intent(RuntimeEnvironment.getApplication(), RewardVideoActivity::class.java).putExtra("id", id)
        return Robolectric.buildActivity(RewardVideoActivity::class.java, intent).setup()
    }

    /**
     * The paused looper runs only tasks whose time has come, so advancing the clock is what moves
     * playback forward.
     */
    private fun playFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun rewardVideoPlaysToTheEndShowsCloseAndReportsTheReward() {
        val screen = openRewardVideo("1")
        val close = screen.findViewById<View>(R.id.iv_close)
        assertEquals("走路赚钱", screen.findViewById<TextView>(R.id.tv_ad_name).text.toString())
        assertEquals(View.GONE, close.visibility)

        playFor(5)
        // At 5 s the ad counts as shown but not yet finished.
        assertEquals(listOf("show"), events)

        playFor(11)
        // By 16 s the video has ended: the reward is reported once, and close and the end page
        // appear.
        assertEquals(listOf("show", "reward"), events)
        assertEquals(View.VISIBLE, close.visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_end_detail).visibility)

        close.performClick()
        assertEquals(listOf("show", "reward", "close"), events)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun givingUpEndsWithoutRewardAndAMissingAdClosesTheScreen() {
        val screen = openRewardVideo("2")
        playFor(3)
        val skip = screen.findViewById<View>(R.id.tv_jump)
        assertEquals(View.VISIBLE, skip.visibility)
        skip.performClick()
        // Skip opens a give-up prompt instead of ending at once.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_jump).visibility)
        // The prompt stays open for 30 s, far past the 16 s the full video took above, yet no
        // reward is recorded.
        playFor(30)
        screen.findViewById<View>(R.id.tv_give_up).performClick()
        // Giving up reports skip without a reward and leaves the screen open with close showing.
        assertEquals(listOf("show", "skip"), events)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.iv_close).visibility)

        events.clear()
        val intent = Intent(RuntimeEnvironment.getApplication(), RewardVideoActivity::class.java).putExtra("id", "gone")
        val empty = Robolectric.buildActivity(RewardVideoActivity::class.java, intent).setup().get()
        // An id with nothing cached reports error 10050 and closes the screen at once.
        assertEquals(listOf("error 10050"), events)
        assertTrue(empty.isFinishing)
    }

    @Test
    fun aVideoThatFailsToPlayEndsOnThePageWithCloseAndNoReward() {
        val screen = openRewardVideo("3")
        playFor(3)
        // A player error 3 s in moves to the end page as if the video had ended, but no reward is
        // reported.
        screen.onError(PlayerException(-1004, "decode error"))
        val close = screen.findViewById<View>(R.id.iv_close)
        assertEquals(View.VISIBLE, close.visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_end_detail).visibility)

        close.performClick()
        assertEquals(listOf("show", "close"), events)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theEndPageButtonStopsPulsingWhenTheScreenCloses() {
        // Animation frames then come one per step of the clock.
        ShadowChoreographer.setPaused(true)
        val controller = rewardVideo("4")
        // By 15 s the end page shows its download button, whose scale animates.
        playFor(15)
        // Each of the five 20 ms clock steps brings one animation frame.
        val frames = { repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) } }
        frames()
        val screen = controller.get()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_end_detail).visibility)

        val button = screen.findViewById<View>(R.id.tv_download)
        screen.findViewById<View>(R.id.iv_close).performClick()
        controller.pause().stop().destroy()
        // The scale at close must stay the same over later frames, which shows the animation
        // stopped with the screen.
        val closed = button.scaleX
        frames()
        assertEquals(closed, button.scaleX)
    }

    @Test
    fun interstitialShowsItsPageAndCloses() {
        val ad = a_2().apply {
            b = "计步宝"
            c = "走路也能赚钱"
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), InterstitialActivity::class.java)
            .putExtra(InterstitialActivity.TEMPLATE, InterstitialTemplate())
            .putExtra(InterstitialActivity.DATA, ad)
            .putExtra(InterstitialActivity.URL, "https://ads.example/interstitial.html")
        val screen = Robolectric.buildActivity(InterstitialActivity::class.java, intent).setup().get()
        // The content's first child is the page: child 0 is the WebView and child 1 closes the
        // screen.
        val page = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val webView = page.getChildAt(0) as WebView
        assertEquals("https://ads.example/interstitial.html", shadowOf(webView).lastLoadedUrl)

        // Finishing the load makes the screen hand the ad's data to the page by loading a
        // javascript: call to getTmpInfo. The check wants the name set above and type 2 in it.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://ads.example/interstitial.html")
        val state = shadowOf(webView).lastLoadedUrl
        assertTrue(state, state.startsWith("javascript:getTmpInfo({") && state.contains("appName:'计步宝'") && state.contains("type:2,"))

        assertFalse(screen.isFinishing)
        page.getChildAt(1).performClick()
        assertTrue(screen.isFinishing)
    }
}
