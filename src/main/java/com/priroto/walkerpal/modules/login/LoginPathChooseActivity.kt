/*
 * Offers the WeChat and phone login paths and closes once any login finishes. On creation it may
 * show a toast about a sign-in elsewhere and the policy dialog. It then stays registered on the
 * default EventBus until onDestroy, so a LoginEvent posted while the phone login screen is on top
 * still reaches it. onLoginEvent opens MainActivity unless the launch carried notSplashLogin, and
 * then finishes.
 */
package com.priroto.walkerpal.modules.login

import android.os.Bundle
import android.view.View
import android.widget.Toast

import app.walker.core.common.ActivityIntent
import app.walker.core.wechat.WechatLoginHelper
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.MainActivity

import com.priroto.walkerpal.R
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import walk.app.core.ui.account.LoginEvent

class LoginPathChooseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_choose)

        // The extra defaults to false, so normal launches skip this toast.
        if (intent.getBooleanExtra(EXTRA_SHOW_LOGOUT_TOAST, false)) {
            Toast.makeText(this, "用户在其他设备上登录，请重新登录", Toast.LENGTH_LONG).show()
        }

        // A missing key counts as not agreed. The policy dialog shows on every creation until the
        // flag is stored as true.
        if (!MMKV.defaultMMKV().getBoolean(MMKV_HAS_AGREE_POLICY, false)) {
            PolicyAlert(this).show()
        }
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /** A login made from here (phone or WeChat) closes this screen; from the splash, the main screen opens. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        // RandomCoinClickListener sets notSplashLogin to true, so logins started from the home
        // page only close this screen.
        if (!intent.getBooleanExtra("notSplashLogin", false)) startActivity(ActivityIntent(this, MainActivity::class.java))
        finish()
    }

    /**
     * The View parameter gives the (View) signature that a layout onClick attribute requires.
     */
    fun onWeixinLoginButtonClicked(view: View) {
        WechatLoginHelper.login(this)
    }

    fun onPhoneNumLoginButtonClicked(view: View) {
        // This screen stays below the phone login until a login closes it.
        startActivity(ActivityIntent(this, PhoneNumOperationActivity::class.java))
    }

    companion object {
        const val EXTRA_SHOW_LOGOUT_TOAST = "EXTRA_SHOW_LOGOUT_TOAST"
        /**
         * Stored values live under the string, which differs from the constant's name. Changing
         * the string would make every user see the policy dialog again.
         */
        const val MMKV_HAS_AGREE_POLICY = "MMKV_HAS_AGREED_POLICY"
    }
}
