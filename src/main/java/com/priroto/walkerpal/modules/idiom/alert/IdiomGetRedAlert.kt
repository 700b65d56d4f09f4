/*
 * Offers a red packet worth WPApplication.idiomRedPacketCoins, with a give-up text and a pulsing
 * packet image. Both taps go through IdiomGetRedAlertClickListener, which runs the matching
 * callback, stops the animation and dismisses the alert. Callers set the callbacks before the user
 * taps; otherwise a tap only closes the alert.
 */
package com.priroto.walkerpal.modules.idiom.alert

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication
import com.priroto.walkerpal.common.view.BaseAlert

class IdiomGetRedAlert(context: Context) : BaseAlert(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_idiom_get_red)
        window?.let {
            // Full dim with a transparent window background, so only the layout's own artwork
            // shows over a darkened screen.
            it.setDimAmount(1f)
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
        setCancelable(false)
        findViewById<TextView>(R.id.getRedMoneyTv)!!.also {
            it.text = "${WPApplication.idiomRedPacketCoins}金币"
        }
        // Action code 0 means give up and 1 means open the packet; the listener reads these same
        // codes.
        findViewById<TextView>(R.id.giveUp)!!.setOnClickListener(
            IdiomGetRedAlertClickListener(0, this)
        )
        findViewById<ImageView>(R.id.getRedParket)!!.setOnClickListener(
            IdiomGetRedAlertClickListener(1, this)
        )
        // 红包循环缩放效果
        ValueAnimator.ofFloat(1f, 1.1f).let {
            scaleAnimator = it
            // INFINITE with REVERSE swings the scale 1 → 1.1 → 1, 800 ms each way, until it is
            // cancelled.
            it.repeatCount = ValueAnimator.INFINITE
            it.repeatMode = ValueAnimator.REVERSE
            it.duration = 800
            it.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    findViewById<ImageView>(R.id.getRedParket)!!.scaleX = animation.animatedValue as Float
                    findViewById<ImageView>(R.id.getRedParket)!!.scaleY = animation.animatedValue as Float
                }
            })
            it.start()
        }
    }

    var onGiveUpClick: (() -> Unit)? = null
    var onRedParketClick: (() -> Unit)? = null
    /**
     * Kept so the click listener can cancel the endless animation when the alert closes.
     */
    var scaleAnimator: ValueAnimator? = null
}
