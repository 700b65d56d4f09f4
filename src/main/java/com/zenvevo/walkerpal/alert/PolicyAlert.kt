/*
 * Shows the policy-consent dialog, which back presses and outside taps can't cancel. Its two text
 * links open the service and privacy policy screens on top of it. The cancel button only shows a
 * toast and leaves the dialog open, and confirm saves the agreement flag under
 * CommonUtils.MMKV_HAS_AGREE_POLICY in the default MMKV store before dismissing.
 */
package com.zenvevo.walkerpal.alert

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.priroto.walkerpal.R
import app.walker.core.common.ActivityIntent
import com.priroto.walkerpal.modules.me.PrivacyPolicyActivity
import com.priroto.walkerpal.modules.me.ServiceActivity
import com.tencent.mmkv.MMKV
import com.zenvevo.walkerpal.common.CommonUtils

class PolicyAlert(context: Context): AlertDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_policy)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
        findViewById<TextView>(R.id.serviceTextView).setOnClickListener {
            context.startActivity(
                ActivityIntent(context, ServiceActivity::class.java))
        }
        findViewById<TextView>(R.id.privacyTextView).setOnClickListener {
            context.startActivity(
                ActivityIntent(context, PrivacyPolicyActivity::class.java))
        }
        findViewById<Button>(R.id.cancelButton).setOnClickListener {
            Toast.makeText(context, "请您同意授权，否则无法使用步行赚功能", Toast.LENGTH_LONG).show()
        }
        findViewById<Button>(R.id.confirmButton).setOnClickListener {
            // The flag is written before dismiss, so it is already saved when the dialog closes;
            // nothing here reads it or ever writes false.
            val mmkv = MMKV.defaultMMKV()
            mmkv.putBoolean(CommonUtils.MMKV_HAS_AGREE_POLICY, true)

            dismiss()
        }

    }
}
