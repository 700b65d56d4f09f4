/*
 * Handles taps on three home-screen buttons of a HomeFragment. The main button branch reads
 * owner.mainButtonState and acts on it: it exchanges step coins, shows an ad or a toast, shows a
 * limit toast, or leads the user to login. The ad placement depends on how long ago the app was
 * first launched. After acting, that branch logs one analytics event whose key names the state.
 * The other two branches start the withdraw or turntable activity and log events, and events are
 * logged only while the fragment has an activity.
 */
package com.priroto.walkerpal.modules.home

import android.view.View
import android.widget.Toast
import lib.app.core.ad.FeatureFlags
import app.walker.core.ad.interstitial.AdManager
import lib.app.core.config.RemoteConfig
import app.walker.core.common.ActivityIntent
import base.app.common.ui.home.CoinRewardCallback
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.priroto.walkerpal.modules.turntable.TurntableActivity
import com.priroto.walkerpal.modules.withdraw.WithdrawActivity
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import unnamed.AlertButtonListener

/**
 * type picks the button: 0 is the main button, 1 opens withdraw and 2 opens the turntable. Any
 * other value throws.
 */
class MainButtonClickListener(private val type: Int, private val owner: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                // Every state branch below assigns eventKey. The read after the when compiles only
                // because these branches cover each SignButtonState value, so a new state needs
                // its own branch.
                var eventKey: String
                when (owner.mainButtonState) {
                    HomeFragment.SignButtonState.CAN_WITHDRAW_COINS -> {
                        owner.exchangeStepCoins(true)
                        eventKey = "CanWithdrawMainButtonClicked"
                    }
                    HomeFragment.SignButtonState.KEEP_GOING -> {
                        val adAvailable = FeatureFlags.adEnabled
                        // A missing first-launch time defaults to now, so the elapsed time is 0
                        // and the user falls in the newest group.
                        val firstLaunchTime = MMKV.mmkvWithID("WalkerPalInterProcessKV", 2).getLong("MMKV_FIRST_LAUNCH_APP_TIME", System.currentTimeMillis())
                        val daysNewUser = RemoteConfig.getInt("new_user_days_count", 7)
                        // Example with the defaults 7 and 14: ten days since first launch is
                        // 864,000,000 ms. That is above 604,800,000 but not above 1,209,600,000,
                        // so the middle placement is used.
                        val daysMiddleUser = RemoteConfig.getInt("middle_user_days_count", 14)
                        // The placement depends on how long ago the app was first launched
                        val placementId: String = if (System.currentTimeMillis() - firstLaunchTime <= daysNewUser * 24 * 60 * 60 * 1000L) {
                            "AD_PLACEMENT_HOME_BACK_NEW"
                        } else if (System.currentTimeMillis() - firstLaunchTime <= daysMiddleUser * 24 * 60 * 60 * 1000L) {
                            "AD_PLACEMENT_HOME_BACK_MIDDLE"
                        } else {
                            "AD_PLACEMENT_HOME_BACK_OLD"
                        }
                        // The ad is shown only when ads are enabled and the chosen placement
                        // reports a valid ad; otherwise a long toast appears. Both paths need an
                        // attached fragment, since activity!! throws on null.
                        if (adAvailable && AdManager.hasValidAd(placementId)) {
                            AdManager.showAd(placementId, CoinRewardCallback(owner), owner.activity!!)
                        } else {
                            Toast.makeText(owner.activity!!, "多多运动赚金币", Toast.LENGTH_LONG).show()
                        }
                        eventKey = "KeepGoingMainButtonClicked"
                    }
                    HomeFragment.SignButtonState.LIMIT -> {
                        Toast.makeText(owner.activity, "今日领取已达上限，明天再来", Toast.LENGTH_LONG).show()
                        eventKey = "LimitMainButtonClicked"
                    }
                    HomeFragment.SignButtonState.SHOULD_LOGIN -> {
                        val activity = owner.activity!!
                        // The prompt is off unless remote config sets login_prompt_enable to 1.
                        // When it is on, a pageview is logged and a two-button alert is shown;
                        // otherwise the login chooser opens directly with notSplashLogin set to
                        // true.
                        if (RemoteConfig.getInt("login_prompt_enable", 0) == 1) {
                            MobclickAgent.onEvent(activity, "LoginPrompt", "Pageview")
                            SimpleAlert(activity, "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.", "登录", "取消")
                                    .apply {
                                        confirmCallback = AlertButtonListener(0, activity)
                                        cancelCallback = AlertButtonListener(1, activity)
                                        show()
                                    }
                        } else {
                            activity.startActivity(ActivityIntent(activity, LoginPathChooseActivity::class.java).putExtra("notSplashLogin", true))
                        }
                        eventKey = "LoginMainButtonClicked"
                    }
                }
                // This is skipped when the fragment is detached.
                MobclickAgent.onEvent(owner.activity ?: return, "HomeFragment", eventKey)
            }
            1 -> {
                // The activity is started before the detach check, so when owner.activity is null
                // only the analytics event is skipped.
                owner.startActivity(ActivityIntent(owner.activity, WithdrawActivity::class.java))
                MobclickAgent.onEvent(owner.activity ?: return, "HomeFragment", "GetMoneyClicked")
            }
            2 -> {
                // Each event is logged only when the fragment has an activity, and the turntable
                // opens afterwards either way.
                owner.activity?.let { MobclickAgent.onEvent(it, "HomeFragment", "PhoneDraw") }
                owner.activity?.let { MobclickAgent.onEvent(it, "PhoneDraw", "Home") }
                owner.startActivity(ActivityIntent(owner.activity, TurntableActivity::class.java))
            }
            else -> throw NullPointerException()
        }
    }

}
