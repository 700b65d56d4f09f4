package com.zenvevo.walkerpal.login

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.zenvevo.walkerpal.BaseActivity
import com.zenvevo.walkerpal.R
import com.zenvevo.walkerpal.alert.PolicyAlert
import com.zenvevo.walkerpal.alert.StepOverLimitedAlert
import com.zenvevo.walkerpal.common.SingleTopIntent
import com.tencent.mmkv.MMKV

class LoginChooseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_choose)

        // The extra defaults to false, so normal launches skip this toast.
        if (intent.getBooleanExtra(EXTRA_SHOW_LOGOUT_TOAST, false)) {
            Toast.makeText(this, "用户在其他设备上登录，请重新登录", Toast.LENGTH_LONG).show()
        }

        val mmkv = MMKV.defaultMMKV()
        // A missing key counts as not agreed. The policy dialog shows on every creation until the
        // flag is stored as true.
        if (!mmkv.getBoolean(MMKV_HAS_AGREE_POLICY, false)) {
            PolicyAlert(this).show()
        }
    }

    fun onWeixinLoginButtonClicked(view: View) {
        StepOverLimitedAlert(this).show();
    }

    fun onPhoneNumLoginButtonClicked(view: View) {
        startActivity(SingleTopIntent(this, LoginPhoneNumActivity::class.java));
        // Finishing keeps this screen out of the back stack.
        finish();
    }

    companion object {
        const val EXTRA_SHOW_LOGOUT_TOAST = "EXTRA_SHOW_LOGOUT_TOAST"
        const val MMKV_HAS_AGREE_POLICY = "MMKV_HAS_AGREE_POLICY"
    }
}
