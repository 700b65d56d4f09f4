/*
 * Shows the check-in reward dialog: the number of days signed, the coins just earned, and the
 * user's balance in coins and in yuan from UserSession. Only its two buttons close it. Close
 * dismisses the dialog. The double button is visible only when isDouble is 1; it dismisses and
 * then calls onConfirm. onDismiss is installed as the dismiss listener, so it runs on both paths.
 */
package com.priroto.walkerpal.modules.home.alert

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.walker.core.common.UserSession
import base.app.main.home.model.checkin.CheckInInfo
import com.priroto.walkerpal.R
import java.text.DecimalFormat

/**
 * The day's check-in reward. With isDouble 1 it offers to double it (onConfirm); onDismiss runs
 * however it closes.
 */
class CheckInAlert(context: Context, val info: CheckInInfo, val signDays: Int, val isDouble: Int) :
    AlertDialog(context) {

    var onConfirm: (() -> Unit)? = null
    var onDismiss: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_sign_in)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside touches are ignored, so onConfirm can only come from the double
        // button.
        setCancelable(false)
        val getMoney = findViewById<TextView>(R.id.getMoney)!!
        getMoney.text = "已签到${signDays}天, 获得${info.coins}金币"
        // Groups thousands, so 12345 coins show as 12,345.
        val format = DecimalFormat("#,###")
        val coinCount = findViewById<TextView>(R.id.coinCount)!!
        coinCount.text = format.format(UserSession.coins)
        val money = findViewById<TextView>(R.id.money)!!
        // Yuan is coins divided by UserSession.rate to two decimals: 12345 coins at rate 10000
        // show 1.23元. A rate of 0 shows 0元 instead of dividing.
        money.text = (if (UserSession.rate != 0) "%.2f".format(UserSession.coins.toFloat() / UserSession.rate) else "0") + "元"
        findViewById<Button>(R.id.closeButton)!!.setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.doubleButton)!!.apply {
            visibility = if (isDouble == 1) View.VISIBLE else View.GONE
            setOnClickListener {
                dismiss()
                onConfirm?.invoke()
            }
        }
        setOnDismissListener { onDismiss?.invoke() }
    }
}
