package com.zenvevo.walkerpal.login

import android.os.Bundle
import android.os.Handler
import com.gyf.barlibrary.ImmersionBar
import com.zenvevo.walkerpal.BaseActivity
import com.zenvevo.walkerpal.MainActivity
import com.zenvevo.walkerpal.R
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.SingleTopIntent

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // After a one-second delay, the app routes by login state.
        Handler().postDelayed({
            if (CommonUtils.isLogin)
                startActivity(SingleTopIntent(this, MainActivity::class.java))
            else
                startActivity(SingleTopIntent(this, LoginChooseActivity::class.java))

            // Finishing keeps Back from returning to the splash screen.
            finish()
        }, 1000)
    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this).init()
    }
}
