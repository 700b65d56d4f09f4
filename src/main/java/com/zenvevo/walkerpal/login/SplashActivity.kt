/*
 * Shows the splash layout for one second, then opens MainActivity when CommonUtils.isLogin() is
 * true and the login path chooser otherwise, finishing itself so Back does not return here.
 */
package com.zenvevo.walkerpal.login

import android.os.Bundle
import android.os.Handler
import com.gyf.barlibrary.ImmersionBar
import com.priroto.walkerpal.BaseActivity
import com.zenvevo.walkerpal.MainActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.modules.login.LoginPathChooseActivity
import com.zenvevo.walkerpal.common.CommonUtils
import app.walker.core.common.ActivityIntent

class SplashActivity : BaseActivity() {

    /**
     * Created on the main thread, so the delayed routing runs there too.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        handler.postDelayed({
            if (CommonUtils.isLogin())
                startActivity(ActivityIntent(this, MainActivity::class.java))
            else
                startActivity(ActivityIntent(this, LoginPathChooseActivity::class.java))

            finish()
        }, 1000)
    }

    // Leaving during the delay drops the pending route.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun initStatusBar() {
        // Overrides the base status bar setup with a default ImmersionBar.
        ImmersionBar.with(this).init()
    }
}
