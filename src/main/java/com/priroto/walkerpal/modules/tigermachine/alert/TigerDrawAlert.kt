/*
 * Dialog shown after a draw that names the prize level, shows the coins won and the user's
 * balance, and loads an ad chosen by how long ago the app was first launched. The close button
 * stays disabled behind a countdown of about three seconds. An optional double-coin button pulses
 * while the dialog is open. Both buttons use one listener class that dismisses the dialog and
 * invokes the matching callback set by the caller. The dismiss listener stops both the timer and
 * the animation.
 */
package com.priroto.walkerpal.modules.tigermachine.alert

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import app.walker.core.common.UserSession
import lib.app.core.ad.FeatureFlags
import app.core.lib.ads.loader.AdManager2
import lib.app.core.config.RemoteConfig
import app.shared.common.base.callback.ExpressAdListener
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import java.text.DecimalFormat

/**
 * @param level prize level:
 *     0 lucky grand prize
 *     1 1st prize
 *     2 2nd prize
 *     3 3rd prize
 * @param coin number of coins won
 */
class TigerDrawAlert(
        context: Context,
        private val level: Int,
        private val coin: Int,
        private val doubleCoinsEnable: Int

) : BaseAlert(context) {
    /**
     * kind 0 serves the close button and kind 1 the double-coin button; any other kind makes a
     * click do nothing.
     */
    private class DrawAlertClickListener(
            private val kind: Int,
            private val alert: TigerDrawAlert
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (kind) {
                0 -> {
                    // The close callback runs before dismiss, while the double-coin callback runs
                    // after dismiss has been called.
                    alert.closeCallback?.invoke()
                    alert.dismiss()
                }
                1 -> {
                    MobclickAgent.onEvent(alert.context, "TigerCoinAlert", "DoubleCoinButtonClicked")
                    alert.dismiss()
                    alert.doubleCoinCallback?.invoke()
                }
            }
        }
    }

    /**
     * Set by the caller after construction; if left null, a click only dismisses the dialog.
     */
    var closeCallback: (() -> Unit)? = null
    var doubleCoinCallback: (() -> Unit)? = null

    /**
     * Created only when the double-coin button is shown, so otherwise it stays null and every use
     * goes through safe calls.
     */
    var coinAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tiger_draw)

        // ad
        val mmkv = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
        // A missing first-launch time defaults to now, which makes elapsed time zero and the tier
        // a new user.
        val timestamp = mmkv.getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())

        val newUserDays = RemoteConfig.getInt("new_user_days_count", 7)
        val middleUserDays = RemoteConfig.getInt("middle_user_days_count", 14)
        val tag = when {
            // With the defaults 7 and 14 days, 3 days since first launch maps to
            // AD_PLACEMENT_TIGER_NEW and 20 days to AD_PLACEMENT_TIGER_OLD.
            System.currentTimeMillis() - timestamp <= newUserDays * 24 * 60 * 60 * 1000L -> {
                "NewUser"
            }
            System.currentTimeMillis() - timestamp <= middleUserDays * 24 * 60 * 60 * 1000L -> {
                "MiddleUser"
            }
            else -> {
                "OldUser"
            }
        }
        val rewardPlacement = when (tag) {
            "NewUser" -> "AD_PLACEMENT_TIGER_NEW"
            "MiddleUser" -> "AD_PLACEMENT_TIGER_MIDDLE"
            else -> "AD_PLACEMENT_TIGER_OLD"
        }
        AdManager2.loadAd(rewardPlacement, ExpressAdListener(this), ownerActivity)

        // Levels outside 0 to 3 leave the layout's description text unchanged.
        when (level) {
            0 -> findViewById<TextView>(R.id.getCoinDesc).text = "恭喜获得幸运大奖"
            1 -> findViewById<TextView>(R.id.getCoinDesc).text = "恭喜获得一等奖"
            2 -> findViewById<TextView>(R.id.getCoinDesc).text = "恭喜获得二等奖"
            3 -> findViewById<TextView>(R.id.getCoinDesc).text = "恭喜获得三等奖"
        }
        val getCoinCountView = findViewById<TextView>(R.id.getCoinCount)
        getCoinCountView.text = StringBuilder().append(coin).append("金币").toString()
        val doubleLightCoinNumView = findViewById<TextView>(R.id.doubleLightCoinNum)
        // Shows the win with a plus sign, so a coin value of 50 gives "+50".
        doubleLightCoinNumView.text =
            StringBuilder().append('+').append(coin).toString()

        val formatter = DecimalFormat("#,###")
        findViewById<TextView>(R.id.coinCount).text = formatter.format(UserSession.coins)
        val currentMoneyTextView = findViewById<TextView>(R.id.currentMoneyTextView)
        // Zero coins or a zero rate give "0" without dividing; otherwise coins divided by rate
        // with two decimals, so 5000 coins at rate 10000 show "0.50".
        currentMoneyTextView.text = StringBuilder().append(
                if (0 == UserSession.coins || 0 == UserSession.rate) "0"
                else String.format("%.2f", (UserSession.coins / UserSession.rate.toFloat()))
        ).append('元').toString()
        findViewById<Button>(R.id.closeButton).setOnClickListener(
                DrawAlertClickListener(0, this)
        )
        // Set after setOnClickListener, which makes the button clickable; the countdown's onFinish
        // enables it again.
        findViewById<Button>(R.id.closeButton).isClickable = false

        // The button appears only when the global double-coin flag is on and the caller passed 1;
        // otherwise GONE removes it from the layout.
        if (FeatureFlags.doubleCoinEnabled && doubleCoinsEnable == 1) {
            findViewById<FrameLayout>(R.id.doubleCoinButton).setOnClickListener(
                DrawAlertClickListener(1, this)
            )

            // Scales the button between 100% and 110%, taking 800 ms each way, so one
            // grow-and-shrink cycle lasts 1.6 s.
            coinAnimator = ValueAnimator.ofFloat(1.0f, 1.1f)
            coinAnimator?.repeatCount = ValueAnimator.INFINITE
            coinAnimator?.repeatMode = ValueAnimator.REVERSE
            coinAnimator?.duration = 800

            coinAnimator?.addUpdateListener { animation: ValueAnimator ->
                findViewById<FrameLayout>(R.id.doubleCoinButton).scaleX =
                    animation.animatedValue as Float
                findViewById<FrameLayout>(R.id.doubleCoinButton).scaleY =
                    animation.animatedValue as Float
            }
            // repeats until the dialog is dismissed
            coinAnimator?.start()
        } else {
            findViewById<FrameLayout>(R.id.doubleCoinButton).visibility = View.GONE
        }

        // Stops the pulse and the countdown so that neither keeps updating views after the dialog
        // closes.
        setOnDismissListener {
            coinAnimator?.cancel()
            countdownTimer.cancel()
        }

        countdownTimer.start()
        context?.let {
            MobclickAgent.onEvent(context, "TigerCoinAlert", "PageViewed")
        }

    }

    private val countdownTimer: CountDownTimer = object : CountDownTimer(
            MILLIS_IN_FUTURE,
            COUNTDOWN_INTERVAL
    ) {
        override fun onTick(millisUntilFinished: Long) {
            // Rounds the remaining time up to whole seconds: 2999 ms left gives 3 and 1500 ms
            // gives 2.
            findViewById<Button>(R.id.closeButton).text =
                    ((millisUntilFinished / 1000) + 1).toString()
        }

        // Clears the countdown digit, makes the close button clickable with its normal background,
        // and allows cancelling the dialog.
        override fun onFinish() {
            findViewById<Button>(R.id.closeButton).text = null
            findViewById<Button>(R.id.closeButton).isClickable = true
            findViewById<Button>(R.id.closeButton).setBackgroundResource(R.drawable.btn_default)
            setCancelable(true)
        }
    }

    companion object {
        /**
         * 2999 ms in total with ticks every 100 ms, so the close button counts down 3, 2, 1 before
         * it is enabled.
         */
        const val MILLIS_IN_FUTURE = 1999L + 1000L
        const val COUNTDOWN_INTERVAL = 100L
    }
}
