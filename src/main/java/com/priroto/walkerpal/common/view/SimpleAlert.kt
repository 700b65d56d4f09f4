/*
 * Non-cancelable dialog with a title, a confirm button and an optional cancel button; a null
 * cancelText hides the cancel button. Each button runs its callback, if one is set. It then
 * dismisses only while dismissOnClick is true.
 */
package com.priroto.walkerpal.common.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.priroto.walkerpal.R

class SimpleAlert(
    context: Context,
    val title: String,
    val confirmText: String,
    val cancelText: String?
) : BaseAlert(context) {
    /**
     * Read at click time, so it can change while the dialog is open.
     */
    var dismissOnClick: Boolean = true

    var confirmCallback: (() -> Unit)? = null
    var cancelCallback: (() -> Unit)? = null


    /**
     * These stay null until onCreate runs; after that, callers can adjust the views directly.
     */
    var titleView: TextView? = null
    var confirmButton: Button? = null
    var cancelButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427405)
        //去背景
        window?.setBackgroundDrawable(null)
        setCancelable(false)

        titleView = findViewById(R.id.title)
        titleView?.text = title
        confirmButton = findViewById(R.id.ok)
        confirmButton?.text = confirmText
        confirmButton?.setOnClickListener {
            confirmCallback?.invoke()
            if (dismissOnClick)
                dismiss()
        }
        cancelButton = findViewById(R.id.cancel)
        // With no cancel text no listener is attached, so cancelCallback is never called.
        if (cancelText == null) {
            cancelButton?.visibility = View.GONE
        } else {
            cancelButton?.visibility = View.VISIBLE
            cancelButton?.text = cancelText
            cancelButton?.setOnClickListener {
                cancelCallback?.invoke()
                if (dismissOnClick) {
                    dismiss()
                }
            }
        }
    }

}
