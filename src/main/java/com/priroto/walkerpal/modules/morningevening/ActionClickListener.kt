/*
 * Routes taps on the morning/evening check-in page by an action code fixed at construction: 0 and
 * 1 reopen the page as the evening (1002) or morning (1001) variant, 3 closes it, 2 drives the
 * check-in button and 4 opens the rules page. Actions 2 and 4 first need a non-empty login token,
 * taken from UserSession and otherwise from MMKV, and fall back to promptLogin without one. The
 * context is held as Any and cast to MorningEveningActivity in each handled action, so it must be
 * that activity.
 */
package com.priroto.walkerpal.modules.morningevening

import android.view.View
import app.walker.core.common.ActivityIntent
import app.walker.core.common.UserSession
import lib.app.core.ad.FeatureFlags
import lib.app.core.config.RemoteConfig
import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import unnamed.AlertButtonListener

/**
 * The action codes 0 to 4 match the ones MorningEveningActivity.onCreate gives to its views.
 */
class ActionClickListener(private val action: Int, private val context: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                // The evening page is started before this one finishes, so the user lands on it
                // rather than on the previous screen.
                MorningEveningActivity.start(context as MorningEveningActivity, 1002)
                context.finish()
            }
            1 -> {
                MorningEveningActivity.start(context as MorningEveningActivity, 1001)
                context.finish()
            }
            3 -> {
                (context as MorningEveningActivity).finish()
            }
            2 -> {
                // the cached session token wins, otherwise the stored login token is used
                val loginToken = if (UserSession.token?.isNotEmpty() == true) UserSession.token
                else MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
                if (loginToken?.isNotEmpty() == true) {
                    val info = context as MorningEveningActivity
                    // checkBtnStatus comes from check_btn_status in bindData: 1 check in and
                    // share, 2 make-up check-in, 3 no make-ups left this week, 4 already checked,
                    // 5 window not open yet. Any other value does nothing.
                    when (info.checkBtnStatus) {
                        1 -> {
                            info.showShareAlert()
                        }
                        2 -> {
                            // With the video flag on, the make-up waits for a reward video whose
                            // callback calls checkLuckyDrawAndSign. An entryFlag other than 1001
                            // or 1002 returns from onClick before the video loads.
                            if (FeatureFlags.videoRecheck) {
                                val from = when (info.entryFlag) {
                                    1001 -> RewardType.MORNING
                                    1002 -> RewardType.EVENING
                                    else -> return
                                }
                                info.loadRewardVideoAd(
                                    )
                            } else {
                                info.checkLuckyDrawAndSign(
                                )
                            }
                        }
                        3 -> {
                            info.showToast(info, "本周补打卡机会已用完~")
                        }
                        4 -> {
                            info.showToast(info, "已打卡")
                        }
                        5 -> {
                            info.showToast(info, "还没到打卡时间哦~")
                        }
                    }
                } else {
                    promptLogin(context as MorningEveningActivity)
                }
            }
            4 -> {
                val loginToken = if (UserSession.token?.isNotEmpty() == true) UserSession.token
                else MMKV.defaultMMKV().decodeString("MMKV_KEY_USER_LOGIN_TOKEN", null)
                if (loginToken?.isNotEmpty() == true) {
                    val info = context as MorningEveningActivity
                    val intent = ActivityIntent(info, MnRulesActivity::class.java)
                    // ruleText is filled by bindData, so a tap before the status response arrives
                    // sends its initial value.
                    intent.putExtra("flag_rule_text", info.ruleText)
                    info.startActivity(intent)
                } else {
                    promptLogin(context as MorningEveningActivity)
                }
            }
            else -> throw NullPointerException()
        }
    }

    private fun promptLogin(info: MorningEveningActivity) {
        // The dialog appears only when login_prompt_enable is exactly 1 (0 when unset). Otherwise
        // the login chooser opens directly with notSplashLogin set to true.
        if (RemoteConfig.getInt("login_prompt_enable", 0) == 1) {
            MobclickAgent.onEvent(info, "LoginPrompt", "Pageview")
            val alert = SimpleAlert(
                info,
                "需要登录\n登录后可以领取新人红包，步数兑换金币，解锁更多高级功能.", "登录", "取消"
            ).also {
                // Both buttons get an AlertButtonListener bound to the activity, told apart by
                // code 0 for confirm and 1 for cancel.
                it.confirmCallback = AlertButtonListener(0, info)
                it.cancelCallback = AlertButtonListener(1, info)
            }
            alert.show()
        } else {
            ActivityIntent(info, LoginPathChooseActivity::class.java).apply {
                putExtra("notSplashLogin", true)
                info.startActivity(this)
            }
        }
    }
}
