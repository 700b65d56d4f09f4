/*
 * Shows a dialog announcing a coin reward, together with the user's current coin balance and its
 * money equivalent. It picks and loads an ad placement by time since first launch, in the same way
 * as the chance dialog. It locks the close button during a three-second countdown. onCreate fills
 * in the texts from UserSession, disables the close button and starts the timer. The timer's
 * onFinish unlocks closing, and dismissing the dialog cancels the timer. Both analytics events use
 * the tag "TigerCoinAlert", and PageViewed is logged last, after the timer has started.
 */
package com.priroto.walkerpal.modules.tigermachine.alert

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.TextView

import app.walker.core.common.UserSession
import app.shared.common.base.callback.ExpressAdListener
import app.core.lib.ads.loader.AdManager2
import lib.app.core.config.RemoteConfig

import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import java.text.DecimalFormat

class TigerGetCoinsAlert(context: Context, private val coin: Int) :
  BaseAlert(context) {
  /**
   * Same 3-2-1 countdown: 2999 ms in 100 ms ticks, with onTick showing millisUntilFinished / 1000 + 1.
   */
  private val countDownTimer: CountDownTimer =
    object : CountDownTimer(3000 - 1, 100) {
      override fun onTick(millisUntilFinished: Long) {
        findViewById<Button>(R.id.closeButton)!!
          .setText((millisUntilFinished / 1000 + 1).toString())
      }

      // Clears the digit, re-enables the close button and makes the dialog cancelable only once
      // the countdown ends.
      override fun onFinish() {
        findViewById<Button>(R.id.closeButton)!!
          .setText(null)
        findViewById<Button>(R.id.closeButton)!!
          .isClickable = true
        findViewById<Button>(R.id.closeButton)!!
          .setBackgroundResource(2131165363)
        setCancelable(true)
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(2131427408)
    val mmkv = MMKV.mmkvWithID(
      "WalkerPalInterProcessKV",
      MMKV.MULTI_PROCESS_MODE
    )
    // A missing first-launch time defaults to now, giving 0 elapsed ms and therefore NewUser.
    val firstTime = mmkv.getLong(
      "MMKV_FIRST_LAUNCH_APP_TIME",
      System.currentTimeMillis()
    )
    val newUserDays = RemoteConfig.getInt(
      "new_user_days_count",
      7
    )
    val middleUserDays: Int =
      RemoteConfig.getInt(
        "middle_user_days_count",
        14
      )

    // The ad placement depends on how many days ago the app was first launched
    val userType =
      if (System.currentTimeMillis() - firstTime <= newUserDays * 24 * 60 * 60 * 1000L) "NewUser" else if (System.currentTimeMillis() - firstTime <= middleUserDays * 24 * 60 * 60 * 1000L) "MiddleUser" else "OldUser"
    // Both bounds are inclusive, so exactly newUserDays days after first launch still counts
    // as new. With the default of 7, the limit is 604,800,000 ms.
    val rewardId = when (userType) {
      "NewUser" -> "AD_PLACEMENT_TIGER_NEW"
      "MiddleUser" -> "AD_PLACEMENT_TIGER_MIDDLE"
      else -> "AD_PLACEMENT_TIGER_OLD"
    }
    MobclickAgent.onEvent(getContext(), "TigerCoinAlert", "AdChance")
    AdManager2.loadAd(rewardId, ExpressAdListener(this), getOwnerActivity())
    val textView = findViewById<TextView>(R.id.getCoinCount)
    // The layout text is kept as a prefix: coin 50 gives prefix + "50金币".
    val str = textView!!.text.toString() + coin.toString() + "金币"
    textView.text = str
    val currentCoinsTextView = findViewById<TextView>(R.id.coinCount)!!
    // The pattern groups thousands, so 12345 coins show as "12,345" in a locale that uses commas.
    val df = DecimalFormat("#,###")
    currentCoinsTextView.text = df.format(UserSession.coins)
    val currentMoneyTextView =
      findViewById<TextView>(R.id.currentMoneyTextView)!!
    // The money value is coins divided by rate, to two decimals: 12345 coins at rate 10000 give
    // 1.2345, shown as "1.23". If either value is 0 it shows "0", so a zero rate is never divided
    // by.
    val moneyText: String =
      if (UserSession.coins != 0 && UserSession.rate != 0) {
        String.format(
          "%.2f",
          (UserSession.coins
            .toFloat() / UserSession.rate)
        )
      } else {
        "0"
      }
    // The layout text is kept as a prefix, followed by the amount and "元".
    currentMoneyTextView.text = "${currentMoneyTextView.text}${moneyText}元"
    findViewById<Button>(R.id.closeButton)!!.setOnClickListener {
      dismiss()
    }
    // Set after setOnClickListener, since that call makes the button clickable again.
    findViewById<Button>(R.id.closeButton)!!.isClickable = false
    // Cancelling the timer on dismiss keeps its callbacks off a closed dialog.
    setOnDismissListener {
      countDownTimer.cancel()
    }
    countDownTimer.start()

    MobclickAgent.onEvent(getContext(), "TigerCoinAlert", "PageViewed")
  }
}
