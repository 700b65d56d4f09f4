/*
 * Shows a non-cancelable dialog with the money value of a coin amount, found by dividing coins by
 * CommonUtils.rate; both buttons just dismiss it.
 */
package com.zenvevo.walkerpal.alert

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.common.CommonUtils

class GetMoneySuccessAlert(context: Context, val coins: Int): AlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_get_money_success)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
        // Float division keeps the fraction and %.2f rounds to two places in the default locale;
        // for example, 1234 coins at a rate of 100 shows 12.34.
        findViewById<TextView>(R.id.getMoney).text = "%.2f".format(coins.toFloat() / CommonUtils.rate)
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.confirmButton).setOnClickListener {
            dismiss()
        }
    }
}
