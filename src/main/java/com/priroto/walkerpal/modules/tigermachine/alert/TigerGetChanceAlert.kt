/*
 * Shows a dialog announcing how many chances the user gets, logs analytics events, picks an ad
 * placement from the time since the app was first launched, and loads that ad. onCreate builds the
 * view, disables the close button and starts the timer. The timer field is created with the dialog
 * but only runs from onCreate, so its findViewById calls find the content view already set.
 * onFinish unlocks closing, and a dismiss listener cancels the timer.
 */
package com.priroto.walkerpal.modules.tigermachine.alert

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.TextView

import app.shared.common.base.callback.ExpressAdListener
import app.core.lib.ads.loader.AdManager2
import lib.app.core.config.RemoteConfig

import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication
import com.priroto.walkerpal.common.view.BaseAlert
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

class TigerGetChanceAlert(context: Context, private val chanceCount: Int) : BaseAlert(
  context
) {
  /**
   * Counts down from 2999 ms in 100 ms ticks. onTick shows millisUntilFinished / 1000 + 1, so the
   * button reads 3, then 2, then 1 (2999 → 3, 1999 → 2, 999 → 1).
   */
  private val countDownTimer: CountDownTimer =
    object : CountDownTimer(3000 - 1, 100) {
      override fun onTick(millisUntilFinished: Long) {
        findViewById<Button>(R.id.closeButton)!!
          .setText((millisUntilFinished / 1000 + 1).toString())
      }

      // Clears the last digit, re-enables the close button and makes the dialog cancelable from
      // here on.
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
    setContentView(2131427407)
    val tag = "TigerChanceAlert"

    WPApplication.context.let {
      MobclickAgent.onEvent(
        it, tag,
        "PageViewed"
      )
    }

    val mmkv: MMKV = MMKV.mmkvWithID(
      "WalkerPalInterProcessKV",
      MMKV.MULTI_PROCESS_MODE
    )
    // With no stored first-launch time the default is now, so elapsed time is 0 and the user
    // counts as NewUser.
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
    // With the defaults, a user first seen 10 days ago is past 7 days (604,800,000 ms) but within
    // 14 days (1,209,600,000 ms), so this picks AD_PLACEMENT_TIGER_MIDDLE.
    val rewardId = when (userType) {
      "NewUser" -> "AD_PLACEMENT_TIGER_NEW"
      "MiddleUser" -> "AD_PLACEMENT_TIGER_MIDDLE"
      else -> "AD_PLACEMENT_TIGER_OLD"
    }


    MobclickAgent.onEvent(getContext(), tag, "AdChance")
    AdManager2.loadAd(rewardId, ExpressAdListener(this), getOwnerActivity())
    val textView = findViewById<TextView>(R.id.getChanceCount)
    // The layout's own text acts as a prefix: with chanceCount 3 the view reads prefix + "3次抽奖机会".
    val str = textView!!.text.toString() + chanceCount.toString() + "次抽奖机会"
    textView.text = str
    findViewById<Button>(R.id.closeButton)!!.setOnClickListener {
      dismiss()
    }

    // This must come after setOnClickListener, which makes the view clickable again.
    findViewById<Button>(R.id.closeButton)!!.isClickable = false
    // Cancelling stops onTick and onFinish from touching the views of a dismissed dialog.
    setOnDismissListener {
      countDownTimer.cancel()
    }

    countDownTimer.start()
  }
}
