/*
 * Shows a non-cancelable red-packet dialog with a random cash amount and a confirm button that
 * pulses until the dialog closes. Each onCreate bumps a persistent show counter and stores the
 * show time in MMKV. The nested ClickListener routes both buttons by an action code. Confirm
 * passes amount to amountCallback. The close button appears only when remote config enables it and
 * reports only the dismissal.
 */
package com.priroto.walkerpal.modules.home.alert

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import lib.app.core.config.RemoteConfig
import app.walker.core.common.DebugConfig
import app.walker.core.common.UserSession
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import kotlin.random.Random

/**
 * 显示红包的弹窗提示
 */
class RedPacketAlert(context: Context, val nextRedMax: Int) : BaseAlert(context) {
    /**
     * Set once in onCreate and passed to amountCallback on confirm; it stays 0 if the dialog was
     * never created.
     */
    var amount = 0
    var amountCallback: ((Int) -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null
    lateinit var animTabScaleX: ObjectAnimator
    lateinit var animTabScaleY: ObjectAnimator
    /**
     * These lateinit fields are assigned only in onCreate, so ClickListener's cancel calls depend
     * on the dialog having been created first.
     */
    lateinit var animatorTabSet: AnimatorSet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_redpacket)
        // Read-then-write increment: the count grows by one on every creation and starts from 0
        // when the key is absent.
        val showCount = MMKV.defaultMMKV().getInt("MMKV_USER_RED_SHOW_COUNT", 0)
        MMKV.defaultMMKV().putInt("MMKV_USER_RED_SHOW_COUNT", showCount + 1)
        MMKV.defaultMMKV().putLong("MMVK_USER_RED_LAST_SHOW_TIME", System.currentTimeMillis())
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

        findViewById<ImageView>(R.id.confirmButton).setOnClickListener(ClickListener(0, this))
        // The close button stays hidden unless the remote flag is 1; the default 0 leaves confirm
        // as the only way out.
        if (RemoteConfig.getInt("s_redpocket_close_enable", 0) == 1) {
            findViewById<ImageView>(R.id.redDialogClose).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.redDialogClose).setOnClickListener(ClickListener(1, this))
        }

        animTabScaleX = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.confirmButton), "scaleX", 1f, 1.2f, 1f)
        animTabScaleY = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.confirmButton), "scaleY", 1f, 1.2f, 1f)

        animTabScaleX.apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
        animTabScaleY.apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }

        animatorTabSet = AnimatorSet().apply {
            playTogether(animTabScaleX, animTabScaleY)
            // The set's duration applies to both child animators, so one 1→1.2→1 pulse takes 1 s
            // and restarts until confirm or close dismisses the dialog.
            duration = 1000
            interpolator = LinearInterpolator()
        }
        animatorTabSet.start()

        context?.let { MobclickAgent.onEvent(it, "RedPocketAlertMiddle", "PageViewed") }
        // nextInt(21) yields 0..20, so amount runs from 10000 to 30000 in steps of 1000; at rate
        // 10000 the dialog shows 1.0 to 3.0.
        amount = (Random.nextInt(21) + 10) * 1000
        // Writes the fallback rate 10000 into UserSession itself, so later readers of rate also
        // see it.
        if (UserSession.rate == 0) // 防止除零
            UserSession.rate = 10000
        findViewById<TextView>(R.id.getMoney).text = String.format("%.1f", amount.toFloat() / UserSession.rate)
    }


    /**
     * Action 0 is the confirm button and 1 the close button; any other value does nothing.
     */
    private class ClickListener(val action: Int, private val alert: RedPacketAlert) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                0 -> {
                    if (DebugConfig.isDebug)
                        Log.i("LoginLog", "RedPacketAlert onCreate() 点击了红包的确认按钮")
                    alert.animatorTabSet.cancel()
                    // Confirm dismisses before firing dismissCallback and then amountCallback with
                    // the amount that was shown.
                    alert.dismiss()
                    alert.dismissCallback?.invoke()
                    alert.amountCallback?.invoke(alert.amount)
                    alert.context?.let {
                        MobclickAgent.onEvent(it, "RedPocketAlertMiddle", "ContinueButtonClicked")
                    }
                }
                1 -> {
                    alert.context?.let {
                        MobclickAgent.onEvent(it, "RedPocketAlertMiddle", "CloseButtonClicked")
                    }
                    // Close fires dismissCallback before dismissing and never calls
                    // amountCallback, so no amount is delivered.
                    alert.dismissCallback?.invoke()
                    alert.animatorTabSet.cancel()
                    alert.dismiss()
                }
            }
        }
    }
}
