/*
 * Shows a non-cancelable red-paper dialog whose close button only dismisses, while confirm
 * dismisses and then forwards the click to an optional listener.
 */
package com.zenvevo.walkerpal.alert

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.priroto.walkerpal.R

class NewerRedPaperAlert(context: Context): AlertDialog(context) {

    /**
     * Holds a single listener; a later setOnClickListener call replaces it, and while it is null
     * confirm only dismisses.
     */
    private var listener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_newer_red_paper)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.confirmButton).setOnClickListener {
            dismiss()
            // The listener is read at click time, so setting it after show still takes effect.
            listener?.onClick(it)
        }
    }


    fun setOnClickListener(listener: View.OnClickListener) {
        this.listener = listener
    }
}
