/*
 * Shows a policy consent dialog that logs a page view on start and wires its four controls to
 * PolicyAlertClickListener with indices 0 to 3. Those listeners open the service or privacy page,
 * show a toast on cancel, or record consent and dismiss.
 */
package com.priroto.walkerpal.modules.login

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.umeng.analytics.MobclickAgent

class PolicyAlert(context: Context): BaseAlert(context) {

    override fun onStart() {
        super.onStart()
        context?.let { MobclickAgent.onEvent(it,"PolicyPage","PageViewed") }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.policy_alert_layout)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Back and outside taps cannot close it, so only the confirm listener's dismiss ends the
        // dialog.
        setCancelable(false)

        findViewById<TextView>(R.id.serviceTextView).setOnClickListener(PolicyAlertClickListener(0,this))

        findViewById<TextView>(R.id.privacyTextView).setOnClickListener(PolicyAlertClickListener(1,this))

        findViewById<Button>(R.id.cancelButton).setOnClickListener(PolicyAlertClickListener(2,this))

        findViewById<Button>(R.id.confirmButton).setOnClickListener(PolicyAlertClickListener(3,this))
    }




}
