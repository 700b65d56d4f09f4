/*
 * Handles taps on the Me screen's copy and personal-center controls. The action code picks the
 * behaviour, and target supplies the fragment whose activity serves as the context. Before either
 * action it checks the session user. When the user id is non-blank and equal to the invite code,
 * the tap goes to login instead, optionally behind a confirmation dialog that remote config
 * switches on.
 */
package com.priroto.walkerpal.modules.me

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast

import app.walker.core.common.ActivityIntent
import app.walker.core.common.UserSession
import lib.app.core.config.RemoteConfig

import com.priroto.walkerpal.common.view.SimpleAlert
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.umeng.analytics.MobclickAgent

/**
 * Action 0 copies the invite code and action 1 opens the personal center; any other value makes a
 * tap do nothing. target must be a MeFragment, since every use casts it.
 */
class ClickListener(
    private val action: Int,
    private val target: Any
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0, 1 -> {
                val userInfo = UserSession.userInfo
                // A null session user leaves userId null, so this check fails and the tap goes to
                // the action branch rather than the login path.
                if (!userInfo?.userId.isNullOrBlank() && userInfo?.userId == userInfo?.inviteCode) {
                    val context: Context = mainActivity
                    // With the remote flag at 1 the user sees the dialog first and login opens
                    // only on confirm; any other value, including the default 0, opens login
                    // directly.
                    if (RemoteConfig.getInt("login_prompt_enable", 0) == 1) {
                        MobclickAgent.onEvent(context, "LoginPrompt", "Pageview")
                        val alert = SimpleAlert(
                            context,
                            "\u9700\u8981\u767b\u5f55\n\u767b\u5f55\u540e\u53ef\u4ee5\u9886\u53d6\u65b0\u4eba\u7ea2\u5305\uff0c\u6b65\u6570\u5151\u6362\u91d1\u5e01\uff0c\u89e3\u9501\u66f4\u591a\u9ad8\u7ea7\u529f\u80fd.",
                            "登录", "取消"
                        )
                        alert.confirmCallback = {
                            context.startActivity(
                                ActivityIntent(context, LoginPathChooseActivity::class.java).putExtra("notSplashLogin", true)
                            )
                        }
                        alert.cancelCallback = {
                        }
                        alert.show()
                    } else {
                        context.startActivity(
                            ActivityIntent(context, LoginPathChooseActivity::class.java).putExtra("notSplashLogin", true)
                        )
                    }
                } else {
                    when (action) {
                        0 -> {
                            val clipboardManager = mainActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val clipData = ClipData.newPlainText("InviteCode", userInfo?.inviteCode)
                            clipboardManager.setPrimaryClip(clipData)
                            Toast.makeText(mainActivity, "复制成功", Toast.LENGTH_LONG).show()
                        }
                        1 -> {
                            val intent = ActivityIntent(mainActivity, PersonalCenterActivity::class.java)
                            (target as MeFragment).startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the fragment's lateinit activity field on each access, so a tap before the fragment is
     * attached would throw.
     */
    private val mainActivity get() = (target as MeFragment).activity

}
