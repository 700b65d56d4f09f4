/*
 * Shows a blocking dialog when a coin exchange passes its limit, offering to watch a video to
 * continue. The limit type picks the title, description and confirm text, and it also names the
 * analytics events. Each of the three buttons sends its tap to ButtonClickListener by index. Only
 * the confirm button runs the host's confirmCallback, and every button dismisses the dialog. The
 * confirm button pulses until the dialog is dismissed.
 */
package com.priroto.walkerpal.modules.home.alert

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.walker.core.common.UserSession
import lib.app.core.config.RemoteConfig
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.umeng.analytics.MobclickAgent

/**
 * coins appears only in the STEPS_LIMIT button text.
 */
class GetCoinsLimitAlert(context: Context, private val limitType: LimitType, private val coins: Int) : BaseAlert(context) {

    /** 超限类型，eventKey 用于拼接统计事件名 */
    enum class LimitType(val eventKey: String) {
        /**
         * The event key goes into analytics IDs, for example "GetStepCoinsLimitAlert".
         */
        STEPS_LIMIT("Step"),
        RANDOM_COINS_LIMIT("Random")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_get_coins_limit)

        when(limitType) {
            LimitType.STEPS_LIMIT -> {
                findViewById<TextView>(R.id.titleTextView).text = "步数兑换超过限额"
                findViewById<TextView>(R.id.descTextView).text = "需要观看视频才能继续兑换"
                findViewById<Button>(R.id.confirmButton).text = StringBuilder("看视频兑换").append(coins).append("金币").toString()
            }

            LimitType.RANDOM_COINS_LIMIT -> {
                findViewById<TextView>(R.id.titleTextView).text = "随机金币兑换超过限额"
                // The shown limit is read from remote config, with 200 as the default.
                findViewById<TextView>(R.id.descTextView).text = StringBuilder("当天领取随机金币超过")
                    .append(RemoteConfig.getInt("random_coins_limit", 200))
                    .append("，需要看视频才能继续兑换")
                    .toString()
                findViewById<Button>(R.id.confirmButton).text = "看视频继续兑换"
            }

        }

        window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Only the three buttons can close the dialog.
        setCancelable(false)

        // Each tap builds a new listener, whose index selects the action: 0 close, 1 give up, 2
        // confirm.
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            ButtonClickListener(0, this).onClick(findViewById(R.id.closeButton))
        }
        findViewById<Button>(R.id.giveUpButton).setOnClickListener {
            ButtonClickListener(1, this).onClick(findViewById(R.id.giveUpButton))
        }
        findViewById<Button>(R.id.confirmButton).setOnClickListener {
            ButtonClickListener(2, this).onClick(findViewById(R.id.confirmButton))
        }


        // Pulses the confirm button between 1.0 and 1.1 scale with no end; the dismiss listener
        // below cancels it.
        animator = ValueAnimator.ofFloat(1f, 1.1f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 800 // 动画持续时间，单位毫秒
        }

        // 设置动画更新监听器
        animator?.addUpdateListener { animation ->
            val scaleValue = animation.animatedValue as Float
            findViewById<Button>(R.id.confirmButton).scaleX = scaleValue
            findViewById<Button>(R.id.confirmButton).scaleY = scaleValue
        }

        animator?.start()

        setOnDismissListener {
            animator?.cancel()
        }

        // The balance line and its cash value read "0" when coins or rate is zero. Example: 500
        // coins at rate 1000 gives "我的金币：500=0.50元".
        findViewById<TextView>(R.id.myCoins).text =
            StringBuilder("我的金币：")
                .append(UserSession.coins)
                .append('=')
                .append(if (UserSession.coins != 0 && UserSession.rate != 0) {
                    String.format("%.2f", UserSession.coins.toFloat() / UserSession.rate)
                } else {
                    "0"
                })
                .append('元')
                .toString()

        context?.let {
            val eventId = "Get${limitType.eventKey}CoinsLimitAlert"
            MobclickAgent.onEvent(it, eventId, "PageViewed")
        }
    }

    /**
     * Handles all three buttons, logging a distinct analytics label for each under the alert's
     * event ID.
     */
    private class ButtonClickListener(private val index: Int, private val alert: GetCoinsLimitAlert) : View.OnClickListener {
        override fun onClick(view: View?) {
            val context = alert.context
            when(index) {
                0 -> {
                    alert.dismiss()
                    context?.let {
                        val eventId = "Get${alert.limitType.eventKey}CoinsLimitAlert"
                        MobclickAgent.onEvent(it, eventId, "CloseButtonClicked")
                    }
                }
                1 -> {
                    alert.dismiss()
                    context?.let {
                        val eventId = "Get${alert.limitType.eventKey}CoinsLimitAlert"
                        MobclickAgent.onEvent(it, eventId, "GiveUpButtonClicked")
                    }
                }
                2 -> {
                    // The callback runs before the dismiss, so the host reacts while the dialog is
                    // still showing.
                    alert.confirmCallback?.invoke()
                    alert.dismiss()
                    context?.let {
                        val eventId = "Get${alert.limitType.eventKey}CoinsLimitAlert"
                        MobclickAgent.onEvent(it, eventId, "ConfirmButtonClicked")
                    }
                }
            }
        }
    }

    // 点击确认按钮时回调
    var confirmCallback: (() -> Unit)? = null

    /**
     * The property initializer sets this to null at construction; onCreate assigns it, and it is
     * the animator the dismiss listener cancels.
     */
    private var animator: ValueAnimator? = null

}
