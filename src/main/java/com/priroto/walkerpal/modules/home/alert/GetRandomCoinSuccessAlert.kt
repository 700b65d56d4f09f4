/*
 * Shows a non-cancelable reward dialog with the coins just earned, the user's coin balance and its
 * cash value, and a pulsing double-coins button when doubleCoinsEnable is 1. A countdown timer
 * keeps the close button inert for about three seconds, then enables it and allows cancelling.
 * Closing runs dismissCallback and dismisses the dialog. Then, if remote config allows, it either
 * shows an interstitial or opens a WallAlert, depending on InterstitialManager's page type. The
 * dismiss listener stops the pulse, the rainbow frame animator and the timer.
 */
package com.priroto.walkerpal.modules.home.alert

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import lib.app.core.ad.FeatureFlags
import base.app.core.ad.express.AdManager
import lib.app.core.config.RemoteConfig
import base.app.core.ui.alert.ads.AdListener
import app.walker.core.common.DebugConfig
import base.app.core.common.InterstitialManager
import app.walker.core.common.UserSession
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.priroto.walkerpal.common.view.RainbowFrameView
import com.umeng.analytics.MobclickAgent

class GetRandomCoinSuccessAlert(
        var activity: BaseActivity,
        val coins: Int,
        val doubleCoinsEnable: Int
) : BaseAlert(activity) {
    /**
     * Created only when doubleCoinsEnable is 1; it repeats forever, so the dismiss listener must
     * cancel it.
     */
    var pulseAnimator: ValueAnimator? = null
    /** 双倍按钮点击时的回调  */
    var doubleCoinCallback: (() -> Unit)? = null
    /** 墙页弹窗回调时执行  */
    var wallCallback: (() -> Unit)? = null
    /**
     * Both the close and double-coin handlers run this first, before dismissing and before
     * doubleCoinCallback or any ad or wall dialog.
     */
    var dismissCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_getrandomcoinsuccess)
        if (FeatureFlags.adEnabled) {
            if (DebugConfig.isDebug) {
                Log.d(TAG, "开始加载广告")
            }
            AdListener(this).let { express ->
                AdManager.loadAd("AD_PLACEMENT_EXPRESS_ALLINONE",
                        express, activity, findViewById<FrameLayout>(R.id.adContainer))
            }
        }
        window?.setDimAmount(1f)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside taps cannot close the dialog until the countdown's onFinish
        // turns cancelling back on.
        setCancelable(false)
        findViewById<TextView>(R.id.getMoney).let {
            it.text = "${coins}金币"
        }
        findViewById<TextView>(R.id.doubleCoinNum).let {
            it.text = "+${coins} "
        }
        findViewById<TextView>(R.id.coinCount).text = UserSession.coins.toString()
        findViewById<TextView>(R.id.currentMoneyTextView).let {
            // Cash value is coins divided by rate with two decimals, e.g. 12345 coins at rate
            // 10000 shows 1.23元; if either is zero it shows 0 and never divides.
            val str = if (UserSession.coins != 0 && UserSession.rate != 0) {
                String.format("%.2f", UserSession.coins.toFloat() / UserSession.rate)
            } else "0"
            it.text = "${str}元"
        }
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismissCallback?.invoke()
            this.dismiss()
            // Defaults to 1, so the follow-up ad or wall dialog runs unless the remote key holds
            // another value.
            val adEnable = RemoteConfig.getInt("donepage_ad_enable", 1) == 1
            if (DebugConfig.isDebug) {
                Log.i("InterstitialLog", "GetCoinSuccessAlert showInterstitialAd() adEnable = $adEnable")
            }
            if (adEnable) {
                if (DebugConfig.isDebug) {
                    Log.i("InterstitialLog", "GetCoinSuccessAlert loadInterstitialAd() adEnable is false,Return!")
                }
                // Only DONE_PAGE and WALL_PAGE lead anywhere; any other page type closes with no
                // follow-up.
                val adPage = InterstitialManager.currentPageType()
                if (adPage == InterstitialManager.PageType.DONE_PAGE) {
                    InterstitialManager.showInterstitialAd(activity)
                } else if (adPage == InterstitialManager.PageType.WALL_PAGE) {
                    val wallAlert = WallAlert(activity)
                    // The lambda reads wallCallback when the wall dialog is confirmed, not when it
                    // opens.
                    wallAlert.okCallback = { wallCallback?.invoke() }
                    wallAlert.setOwnerActivity(activity)
                    wallAlert.show()
                }
            }
        }
        // Must come after setOnClickListener, which marks the view clickable again; the timer's
        // onFinish restores clickability.
        findViewById<Button>(R.id.closeButton).isClickable = false
        val doubleCoinButtonView = findViewById<FrameLayout>(R.id.doubleCoinButton)

        // 判断是否展示双倍领取
        if (FeatureFlags.adEnabled) {
            // 1 shows the pulsing double button, 2 hides it and retitles the dialog as already
            // doubled, and any other value just hides it.
            when (doubleCoinsEnable) {
                1 -> {
                    doubleCoinButtonView.visibility = View.VISIBLE
                    doubleCoinButtonView.setOnClickListener {
                        dismissCallback?.invoke()
                        this.dismiss()
                        doubleCoinCallback?.invoke()
                        TAG.let { tag ->
                            context?.let {
                                MobclickAgent.onEvent(it, tag, "DoubleCoinButtonClicked")
                            }
                        }
                    }
                    // Scales the button between 1 and 1.1 at 800 ms each way in REVERSE mode, so
                    // one full pulse lasts 1.6 s.
                    pulseAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
                        repeatCount = ValueAnimator.INFINITE
                        repeatMode = ValueAnimator.REVERSE
                        duration = 800
                        addUpdateListener {
                            doubleCoinButtonView.scaleX = animatedValue as Float
                            doubleCoinButtonView.scaleY = animatedValue as Float
                        }
                    }
                    pulseAnimator?.start()
                }

                2 -> {
                    doubleCoinButtonView.visibility = View.GONE
                    // 更新标题
                    findViewById<TextView>(R.id.getCoinTitle).text = "翻倍成功"
                }

                else -> {
                    doubleCoinButtonView.visibility = View.GONE
                }
            }
        } else {
            doubleCoinButtonView.visibility = View.GONE
        }

        // Cancelling here stops the infinite animators and the timer from touching views after the
        // dialog closes, whichever path closed it.
        setOnDismissListener {
            pulseAnimator?.cancel()
            (findViewById<RainbowFrameView>(R.id.rainbowFrameView)).also {
                it.animator?.cancel()
                it.animator = null
            }
            countDownTimer.cancel()
        }

        countDownTimer.start()
        activity.playSound()
        TAG.let { tag ->
            context?.let { MobclickAgent.onEvent(it, tag, "PageViewed") }
        }
    }

    /**
     * Built when the alert is constructed, so it already exists when onCreate starts it and when
     * the dismiss listener cancels it.
     */
    val countDownTimer = object : CountDownTimer(2999, 100) {
        override fun onTick(millisUntilFinished: Long) {
            // Rounds up to whole seconds by integer division: 2999 ms shows 3, 1500 shows 2, 500
            // shows 1.
            val seconds = (millisUntilFinished / 1000 + 1).toString()
            findViewById<Button>(R.id.closeButton).text = seconds
        }

        override fun onFinish() {
            findViewById<Button>(R.id.closeButton).text = null
            findViewById<Button>(R.id.closeButton).isClickable = true
            findViewById<Button>(R.id.closeButton).setBackgroundResource(R.drawable.reward_popup_btn_close)
            setCancelable(true)
        }
    }

    companion object {
        const val TAG = "GetRandomCoinSuccessAlert"
    }
}
