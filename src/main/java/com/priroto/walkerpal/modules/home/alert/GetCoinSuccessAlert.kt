/*
 * Shows the reward dialog after coins are granted, with the amount earned, the user's balance and
 * its cash value, and optionally an express ad and a pulsing double-coin button. onCreate fills
 * every view, picks the button setup from doubleCoinState, and starts a countdown that keeps the
 * close button disabled until it ends. The host wires doubleCoinCallback, wallCallback and
 * dismissCallback, which fire on the double-coin tap, on the wall dialog's confirm, and from the
 * dismiss listener. Closing may then open a wall dialog or an interstitial, depending on remote
 * config and the current page type.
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
import base.app.core.ui.alert.ads.AdListener
import app.walker.core.common.DebugConfig
import base.app.core.common.InterstitialManager
import app.walker.core.common.UserSession
import lib.app.core.ad.FeatureFlags
import base.app.core.ad.express.AdManager
import lib.app.core.config.RemoteConfig
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.priroto.walkerpal.common.view.RainbowFrameView
import com.umeng.analytics.MobclickAgent

class GetCoinSuccessAlert(private var activity: BaseActivity, private val coins: Int,private val doubleCoinState: Int,private val noticeText: String?) : BaseAlert(activity) {
    // 点击翻倍按钮时回调
    var doubleCoinCallback: (() -> Unit)? = null
    // 墙弹窗确认后回调
    var wallCallback: (() -> Unit)? = null
    // 弹窗消失时回调
    var dismissCallback: (() -> Unit)? = null
    private var pulseAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_get_coin_success)

        // The ad loads only when ads are enabled; the container stays empty otherwise.
        if (FeatureFlags.adEnabled) {
            if (DebugConfig.isDebug) {
                Log.d("GetCoinSuccessAlert", "开始加载广告")
            }

            val adContainer = findViewById<FrameLayout>(R.id.adContainer)
            AdManager.loadAd("AD_PLACEMENT_EXPRESS_ALLINONE", AdListener(this), activity, adContainer)
        }


        window?.setDimAmount(1f)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The dialog cannot be cancelled by back or an outside tap until the countdown's onFinish
        // turns this back on.
        setCancelable(false)


        val getMoneyTextView = findViewById<TextView>(R.id.getMoney)
        getMoneyTextView.text = StringBuilder()
            .append(coins)
            .append("金币")
            .toString()

        val doubleCoinNumTextView = findViewById<TextView>(R.id.doubleCoinNum)
        doubleCoinNumTextView.text = StringBuilder()
            .append('+')
            .append(coins)
            .append(' ')
            .toString()



        // A blank notice keeps the layout's default title. State 2 below replaces either title
        // with its own text, because it runs later.
        if (noticeText != null && !noticeText.isBlank()){
            findViewById<TextView>(R.id.getCoinTitle).text = noticeText
        }



        val coinCountTextView = findViewById<TextView>(R.id.coinCount)
        coinCountTextView.text = UserSession.coins.toString()

        // 设置当前金币折算的金额
        val moneyTextView = findViewById<TextView>(R.id.currentMoneyTextView)

        // Either value being zero gives "0" and also avoids dividing by a zero rate. Example: 1234
        // coins at rate 10000 gives "0.12", shown as "0.12元".
        val money = if (UserSession.coins != 0 && UserSession.rate != 0) {
            String.format("%.2f", UserSession.coins.toFloat() / UserSession.rate)
        } else {
            "0"
        }
        val currentMoneyText = StringBuilder()
            .append(money)
            .append('元')
        moneyTextView.text = currentMoneyText.toString()


        // Dismisses first, then picks a follow-up from remote config and the current page type.
        // When the flag is off, or the page type matches neither branch, nothing follows the
        // dismiss.
        findViewById<Button>(R.id.closeButton).setOnClickListener {

            dismiss()

            val adEnable = RemoteConfig.getInt("donepage_ad_enable", 1) == 1
            val message = "GetCoinSuccessAlert showInterstitialAd() adEnable = $adEnable"
            if (DebugConfig.isDebug) Log.i("InterstitialLog", message)
            if (adEnable) {
                if (DebugConfig.isDebug) Log.i("InterstitialLog", "GetCoinSuccessAlert loadInterstitialAd() adEnable is false,Return!")
                when (InterstitialManager.currentPageType()) {
                    InterstitialManager.PageType.WALL_PAGE -> {
                        WallAlert(activity).apply {
                            // The wall dialog's confirm goes through to this alert's wallCallback.
                            okCallback = {
                                wallCallback?.invoke()
                            }
                            ownerActivity = activity
                        }.show()
                    }
                    InterstitialManager.PageType.DONE_PAGE -> {
                        InterstitialManager.showInterstitialAd(activity)
                    }
                    else -> {}
                }
            }
        }

        // This must come after setOnClickListener, because registering a listener makes the view
        // clickable again. The countdown's onFinish enables it.
        findViewById<Button>(R.id.closeButton).isClickable = false

        if (FeatureFlags.adEnabled) {

            // State 1 offers doubling, state 2 means doubling already succeeded, and any other
            // value hides the button.
            when(doubleCoinState){
                1->{
                    findViewById<FrameLayout>(R.id.doubleCoinButton).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.doubleCoinButton).setOnClickListener{

                        // The host's doubleCoinCallback runs right after this dismissal.
                        dismiss()
                        doubleCoinCallback?.invoke()
                        context?.let {
                            MobclickAgent.onEvent(it, "GetCoinSuccessAlert", "DoubleCoinButtonClicked")
                        }
                    }

                    // 初始化属性动画
                    pulseAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
                        repeatCount = ValueAnimator.INFINITE
                        repeatMode = ValueAnimator.REVERSE
                        duration = 800 // 动画持续时间，单位毫秒
                    }

                    // 设置动画更新监听器
                    pulseAnimator?.addUpdateListener { animation ->
                        val scaleValue = animation.animatedValue as Float
                        findViewById<FrameLayout>(R.id.doubleCoinButton).scaleX = scaleValue
                        findViewById<FrameLayout>(R.id.doubleCoinButton).scaleY = scaleValue
                    }

                    pulseAnimator?.start()

                }
                2->{

                    findViewById<FrameLayout>(R.id.doubleCoinButton).visibility = View.GONE
                    findViewById<TextView>(R.id.getCoinTitle).text = "翻倍成功"

                }
                else->{
                    findViewById<FrameLayout>(R.id.doubleCoinButton).visibility = View.GONE
                }
            }

        }else{
            findViewById<FrameLayout>(R.id.doubleCoinButton).visibility = View.GONE
        }



        // Stops both endless animators and the timer, so none keeps running after the dialog is
        // gone.
        setOnDismissListener {
            pulseAnimator?.cancel()
            with(findViewById<RainbowFrameView>(R.id.rainbowFrameView)) {
                animator?.cancel()
                animator = null
            }
            dismissCallback?.invoke()
            countDownTimer.cancel()
        }

        // The timer already exists here because property initializers run at construction, before
        // onCreate.
        countDownTimer.start()
        activity.playSound()
        context?.let {
            MobclickAgent.onEvent(it, "GetCoinSuccessAlert", "PageViewed")
        }
    }

    /**
     * Runs about 3 seconds and ticks every 100 ms.
     */
    private val countDownTimer = object : CountDownTimer(2999, 100) {
        override fun onTick(millisUntilFinished: Long) {
            // Rounds the remaining time up to whole seconds. For example, 2950 ms shows 3, 1500 ms
            // shows 2, and 50 ms shows 1.
            val second = millisUntilFinished / 1000 + 1
            val countdownText = "$second"
            findViewById<Button>(R.id.closeButton).text = countdownText
        }

        // Clears the number, enables the button, swaps its background and allows cancelling.
        override fun onFinish() {
            findViewById<Button>(R.id.closeButton).text = null
            findViewById<Button>(R.id.closeButton).isClickable = true
            findViewById<Button>(R.id.closeButton).setBackgroundResource(R.drawable.round_corner_button_5)
            setCancelable(true)
        }
    }
}
