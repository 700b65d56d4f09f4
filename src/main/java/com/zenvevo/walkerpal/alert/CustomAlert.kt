/*
 * Shows a non-cancelable dialog from the alert_custom layout with a title and button label given
 * by the caller; tapping the button dismisses it, while back presses and outside taps do not.
 */
package com.zenvevo.walkerpal.alert

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.priroto.walkerpal.R

class CustomAlert(context: Context, val titleText: String, val buttonText: String): AlertDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_custom)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
        findViewById<TextView>(R.id.title).text = titleText
        findViewById<TextView>(R.id.confirmTextView).text = buttonText
        findViewById<TextView>(R.id.confirmTextView).setOnClickListener {
            dismiss()
        }
    }
}
