package com.zenvevo.walkerpal.alert

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenvevo.walkerpal.R
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.home.view.Sign
import java.text.DecimalFormat

class SignInAlert(context: Context, val sign: Sign, val signDays: Int) :
    AlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_sign_in)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
        val getMoney = findViewById<TextView>(R.id.getMoney)!!
        getMoney.text = "已签到${signDays}天, 获得${sign.coins}金币"
        val format = DecimalFormat("#,###")
        val coinCount = findViewById<TextView>(R.id.coinCount)!!
        coinCount.text = format.format(CommonUtils.coins)
        val money = findViewById<TextView>(R.id.money)!!
        money.text = CommonUtils.getMoney() + "元"
        findViewById<Button>(R.id.closeButton)!!.setOnClickListener {
            dismiss()
        }
    }
}
