/*
 * Shows a non-cancelable reward dialog: a message naming the coins just earned, with the number
 * and unit colored orange, plus the running coin total and money read from CommonUtils. Both
 * buttons only dismiss it.
 */
package com.zenvevo.walkerpal.alert

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.common.CommonUtils
import java.text.DecimalFormat

class GetCoinSuccessAlert(context: Context, val coins: Int)  :AlertDialog(context){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_get_coin_success)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
        val spanStr = SpannableString("恭喜获得${coins}金币")
        // Start 4 skips the four-character prefix, and end 6 plus the digit count reaches the
        // text's end; for coins = 50 the text has 8 characters and the span 4..8 covers the number
        // and the two-character unit.
        spanStr.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.orange)), 4, 6 + coins.toString().length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.getMoney).text =  spanStr
        val decimalFormat = DecimalFormat("#,###")
        findViewById<TextView>(R.id.coinCount).text =  decimalFormat.format(CommonUtils.coins)
        findViewById<TextView>(R.id.money).text =  "${CommonUtils.money}元"
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.doubleCoinButton).setOnClickListener {
            dismiss()
        }

    }
}
