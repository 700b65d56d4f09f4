/*
 * Dialog that announces a coin reward, loads an ad whose placement depends on how long ago the app
 * was first launched, and shows the user's coin balance and its money value. A countdown timer is
 * held as a property and started at the end of onCreate. While it runs, the close button stays
 * unclickable for about three seconds and shows the seconds left. Dismissing the dialog cancels
 * the timer.
 */
package com.priroto.walkerpal.modules.morningevening.alert

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.walker.core.common.UserSession
import app.core.lib.ads.loader.AdManager2
import lib.app.core.config.RemoteConfig
import app.shared.common.base.callback.ExpressAdListener
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import java.text.DecimalFormat

class MnGetCoinsAlert(context: Context, private val coin: Int, private val type: Int) :
        BaseAlert(context) {
    companion object {
        /**
         * 2999 ms in total; with the label formula in onTick the close button counts 3, 2, 1.
         */
        const val MILLIS_IN_FUTURE = 1999L + 1000L
        const val COUNTDOWN_INTERVAL = 100L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mn_get_coin)

        // ad
        val mmkv = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
        // If the first-launch time was never stored, the default is now, so elapsed time is zero
        // and the user counts as new.
        val timestamp = mmkv.getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())

        val newUserDays = RemoteConfig.getInt("new_user_days_count", 7)
        val middleUserDays = RemoteConfig.getInt("middle_user_days_count", 14)
        val tag = when {
            // Elapsed time within newUserDays days is "NewUser", within middleUserDays days is
            // "MiddleUser", otherwise "OldUser"; with the defaults 7 and 14, ten days since first
            // launch gives "MiddleUser".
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

        context?.let {
            MobclickAgent.onEvent(context, "MnGetCoinsAlert", "AdChance")
        }
        AdManager2.loadAd(rewardPlacement, ExpressAdListener(this), ownerActivity)


        // type 1 shows the full calendar image and 2 the half one; any other value keeps the
        // layout's image.
        if (type == 1) {
            findViewById<ImageView>(R.id.calendarImageView).setImageResource(R.drawable.ic_calendar)
        } else if (type == 2) {
            findViewById<ImageView>(R.id.calendarImageView).setImageResource(R.drawable.ic_calendar_half)

        }

        val getCoinCountView = findViewById<TextView>(R.id.getCoinCount)
        getCoinCountView.text = StringBuilder().append(coin).append("金币")
                .toString()
        val formatter = DecimalFormat("#,###")

        // Groups thousands, so 12345 coins shows as "12,345".
        findViewById<TextView>(R.id.coinCount).text = formatter.format(UserSession.coins)
        val currentMoneyTextView = findViewById<TextView>(R.id.currentMoneyTextView)
        // Zero coins or a zero rate short-circuits to "0" without dividing; otherwise coins 12345
        // at rate 10000 give 1.2345, shown as "1.23" followed by the currency sign.
        currentMoneyTextView.text = StringBuilder().append(
                if (0 == UserSession.coins || 0 == UserSession.rate) "0"
                else String.format(
                        "%.2f",
                        (UserSession.coins / UserSession.rate.toFloat())
                )
        ).append('元').toString()
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            this.dismiss()
        }
        // Must come after setOnClickListener, which makes the view clickable again; this keeps the
        // button inert until the countdown finishes.
        findViewById<Button>(R.id.closeButton).isClickable = false

        setOnDismissListener {
            countdownTimer.cancel()
        }

        countdownTimer.start()
        context?.let {
            MobclickAgent.onEvent(context, "MnGetCoinsAlert", "PageViewed")
        }

    }

    private val countdownTimer: CountDownTimer = object : CountDownTimer(
            MILLIS_IN_FUTURE,
            COUNTDOWN_INTERVAL
    ) {
        override fun onTick(millisUntilFinished: Long) {
            // Rounds the remaining time up to whole seconds: 2950 ms left gives 2 + 1 = 3, and 950
            // ms gives 1.
            findViewById<Button>(R.id.closeButton).text =
                    ((millisUntilFinished / 1000) + 1).toString()
        }

        // Clears the number, enables the close button with its normal background and lets the
        // dialog be cancelled.
        override fun onFinish() {
            findViewById<Button>(R.id.closeButton).text = null
            findViewById<Button>(R.id.closeButton).isClickable = true
            findViewById<Button>(R.id.closeButton).setBackgroundResource(R.drawable.btn_default)
            setCancelable(true)
        }
    }


}
