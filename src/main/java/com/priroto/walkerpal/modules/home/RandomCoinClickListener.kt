/*
 * Handles two kinds of home-page click, chosen by the type given at construction. Type 0 starts
 * login, either through a confirm/cancel prompt or by opening LoginPathChooseActivity with
 * notSplashLogin set. That extra makes the chooser close after a login instead of opening
 * MainActivity. The owner's isPendingDelayedLogin is then marked. Type 1 passes a tagged view's
 * RandomCoinInfo to the owner's getRandomCoins and logs the click.
 */
package com.priroto.walkerpal.modules.home

import android.view.View
import lib.app.core.config.RemoteConfig
import app.walker.core.common.ActivityIntent
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.umeng.analytics.MobclickAgent
import unnamed.AlertButtonListener

/**
 * type 0 handles a click while logged out and 1 collects a random coin. Any other value throws.
 */
class RandomCoinClickListener(private val type: Int, private val owner: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                // The !! throws when the fragment is not attached to an activity at the time of
                // the click.
                val activity = owner.activity!!
                // This is the same login flow as the main button: a prompt when the remote flag is
                // 1, otherwise straight to the chooser.
                if (RemoteConfig.getInt("login_prompt_enable", 0) == 1) {
                    // The prompt's page view is logged every time the prompt is shown.
                    MobclickAgent.onEvent(activity, "LoginPrompt", "Pageview")
                    SimpleAlert(activity, "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.", "登录", "取消")
                            .apply {
                                confirmCallback = AlertButtonListener(0, activity)
                                cancelCallback = AlertButtonListener(1, activity)
                                show()
                            }
                } else {
                    activity.startActivity(ActivityIntent(activity, LoginPathChooseActivity::class.java)
                            .putExtra("notSplashLogin", true)
                    )
                }
                // This is set on both paths, after the login flow has started.
                owner.isPendingDelayedLogin = true
            }
            1 -> {
                // Only views tagged with a RandomCoins are forwarded. The event below is logged
                // either way while attached.
                if (v.tag != null && v.tag is HomeFragment.RandomCoinInfo) {
                    owner.getRandomCoins(v, v.tag as HomeFragment.RandomCoinInfo, true)

                }
                // When the fragment is detached, the elvis return skips the log, but a tagged view
                // has already been forwarded.
                MobclickAgent.onEvent(owner.activity ?: return, "HomeFragment", "RandomCoinsClicked")
            }
            else -> throw NullPointerException()
        }
    }
}
