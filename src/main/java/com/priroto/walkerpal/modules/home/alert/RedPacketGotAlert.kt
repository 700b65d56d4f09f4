/*
 * Shows a non-cancelable dialog that reports the coins earned, converted to a money amount by
 * dividing by UserSession.rate, and pulses its confirm button until the dialog is dismissed. The
 * confirm button and an optional close button share one RedPacketClickListener class, told apart
 * by an index. Both log an analytics event and dismiss the dialog, but only confirm runs
 * continueCallback. Callers must set continueCallback before the tap for it to fire.
 */
package com.priroto.walkerpal.modules.home.alert

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import app.walker.core.common.UserSession
import lib.app.core.config.RemoteConfig

import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.umeng.analytics.MobclickAgent

class RedPacketGotAlert constructor(context: Context, val coins: Int): BaseAlert(context) {

    companion object{
        const val defaultCode = 0
    }

    /**
     * Invoked by the confirm button just before the dialog dismisses; when null, the tap only logs
     * and closes.
     */
    var continueCallback: (() -> Unit)? = null
    var pulseAnimator: ValueAnimator? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427403)
        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        this.setCancelable(false)
        // Guards the division below against zero; the fallback is written into the shared
        // UserSession, so later readers of rate also see 10000.
        if (UserSession.rate == 0) UserSession.rate = 10000

        // Formats to one decimal place: 15000 coins at rate 10000 gives 1.5, shown as "1.5".
        findViewById<TextView>(R.id.getMoney).text = String.format("%.1f", coins.toFloat() / UserSession.rate)

        findViewById<Button>(R.id.confirmButton).setOnClickListener(RedPacketClickListener(0,this))
        // The close button stays hidden unless the remote value is exactly 1; the default of 0
        // keeps it hidden when the key is absent.
        if(RemoteConfig.getInt("redpocket_alert_close_enable", 0) == 1){
            findViewById<ImageView>(R.id.redDialogClose).run{
                visibility = View.VISIBLE
                setOnClickListener(RedPacketClickListener(1,this@RedPacketGotAlert))
            }
        }

        // Scales the confirm button from 1.0 to 1.1 and back, each leg taking 400 ms, repeating
        // forever.
        this.pulseAnimator = ValueAnimator.ofFloat(1f,1.1f)
        this.pulseAnimator?.repeatCount = ValueAnimator.INFINITE
        this.pulseAnimator?.repeatMode = ValueAnimator.REVERSE
        this.pulseAnimator?.duration = 400
        this.pulseAnimator?.addUpdateListener { animator ->
            findViewById<Button>(R.id.confirmButton).scaleX = animator.animatedValue as Float
            findViewById<Button>(R.id.confirmButton).scaleY = animator.animatedValue as Float
        }
        this.pulseAnimator?.start()

        context?.let {
            MobclickAgent.onEvent(it, "RedPacketGotAlert", "PageViewed")
        }

        findViewById<Button>(R.id.confirmButton).text = RemoteConfig.getString("redpocket_alert_done_txt", "领取")

        // The animator repeats infinitely, so it must be cancelled here or it keeps rescaling the
        // button after the dialog closes.
        setOnDismissListener {
            this.pulseAnimator?.cancel()
        }
    }

    /**
     * Index 0 is the confirm action and 1 the close action; any other index throws.
     */
    class RedPacketClickListener constructor(
        private val index: Int,
        private val owner: RedPacketGotAlert
    ):  View.OnClickListener{

        override fun onClick(v: View?) {
            when(index){
                0 -> {
                    owner.context?.let {
                        MobclickAgent.onEvent(it, "RedPacketGotAlert", "ContinueButtonClicked")
                    }
                    owner.continueCallback?.invoke()
                    owner.dismiss()
                }
                1 -> {
                    owner.context?.let {
                        MobclickAgent.onEvent(it, "RedPacketGotAlert", "CloseButtonClicked")
                    }
                    owner.dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }

}
