/*
 * Shows the about screen: a toolbar that closes the activity, a fixed version label, and links to
 * the service and privacy-policy screens. It also has a hidden log switch. Title taps update
 * lastTapTime and tapCount, and once the count reaches 8, logBtn appears with a label taken from
 * the stored MMKV_KEY_SHOW_DEBUG flag. The button then flips that flag and DebugConfig.isDebug
 * together.
 */
package com.priroto.walkerpal.modules.me

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import app.walker.core.common.ActivityIntent
import app.walker.core.common.DebugConfig
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {

    // Uptime of the tap that started the current run of taps; 0 means no tap has been counted yet,
    // which the first branch of the listener tests for.
    private var lastTapTime: Long = 0
    private var tapCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
        toolbarTitle.text = "关于我们"

        // Tapping the title 8 times within 2 seconds of each other reveals the log switch
        toolbarTitle.setOnClickListener {
            val currentTapTime = SystemClock.uptimeMillis()
            if (lastTapTime <= 0) {
                lastTapTime = currentTapTime
                tapCount = 1
            } else {
                // Taps inside the window do not move lastTapTime, so all 8 taps must fall within
                // 2000 ms of the run's first tap. Example: a first tap at 1000 and taps up to 2900
                // reach 8, but a tap at 3100 is 2100 ms late and restarts the count at 1.
                if (currentTapTime - lastTapTime < 2000) {
                    tapCount++
                } else {
                    lastTapTime = SystemClock.uptimeMillis()
                    tapCount = 1
                }
                // Any tap after the eighth inside the same window also passes this test, so the
                // toast shows again and the label is refreshed.
                if (tapCount >= 8) {
                    showToast(this, "开启调试模式")
                    logBtn.visibility = View.VISIBLE
                    logBtn.text = if (MMKV.defaultMMKV().getBoolean("MMKV_KEY_SHOW_DEBUG", false)) "关闭日志" else "打开日志"
                }
            }
        }

        logBtn.setOnClickListener {
            // The MMKV flag and DebugConfig.isDebug change together, so logging switches at once
            // and the choice is kept across restarts.
            if (MMKV.defaultMMKV().getBoolean("MMKV_KEY_SHOW_DEBUG", false)) {
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_SHOW_DEBUG", false)
                logBtn.text = "打开日志"
                DebugConfig.isDebug = false
            } else {
                MMKV.defaultMMKV().putBoolean("MMKV_KEY_SHOW_DEBUG", true)
                DebugConfig.isDebug = true
                logBtn.text = "关闭日志"
            }
        }

        // The version label is a literal here and is not read from the package info.
        versionNameTextView.text = "v1.6.2"

        serviceTextView.setOnClickListener {
            startActivity(ActivityIntent(this, ServiceActivity::class.java))
        }

        privacyPolicy.setOnClickListener {
            startActivity(ActivityIntent(this, PrivacyPolicyActivity::class.java))
        }
    }

}
