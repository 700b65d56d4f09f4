/*
 * Shows the earned coins as "+N金币" and dismisses itself three seconds later; the user cannot
 * cancel it.
 */
package com.priroto.walkerpal.modules.idiom.alert

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert

class IdiomGetCoinAlert(context: Context, private val incrCoins: Int) : BaseAlert(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_idiom_get_coin)
        findViewById<TextView>(R.id.incrCoinsCount)!!.also {
            it.text = "+" + incrCoins + "金币"
        }
        dismissTimer.start()
        setCancelable(false)
    }

    /**
     * Built during construction, before onCreate starts it; only onFinish acts, and the 100 ms
     * ticks do nothing.
     */
    private val dismissTimer = object : CountDownTimer(3000, 100) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            dismiss()
        }
    }
}
