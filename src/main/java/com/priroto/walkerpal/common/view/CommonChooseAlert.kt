/*
 * Shows a non-cancelable dialog with a title, body text, two buttons and a close icon. Each of the
 * three clickable views runs its callback, if one is set, and then dismisses. The callbacks are
 * read only at click time, so they can be assigned before or after the dialog is shown.
 */
package com.priroto.walkerpal.common.view

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.priroto.walkerpal.R

class CommonChooseAlert(
    context: Context,
    val title: String,
    val content: String,
    val cancelText: String,
    val ensureText: String
) : BaseAlert(context) {

    /**
     * A null callback is skipped, but the dialog still dismisses.
     */
    var cancelCallback: (() -> Unit)? = null
    var ensureCallback: (() -> Unit)? = null
    var closeCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427387)

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside touches no longer close the dialog, so only the three listeners
        // below can.
        setCancelable(false)

        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            closeCallback?.invoke()
            dismiss()
        }

        findViewById<TextView>(R.id.cancelBtn).text = cancelText
        findViewById<TextView>(R.id.ensureBtn).text = ensureText

        findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            cancelCallback?.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.ensureBtn).setOnClickListener {
            ensureCallback?.invoke()
            dismiss()
        }

        findViewById<TextView>(R.id.noticeContent).text = content
        findViewById<TextView>(R.id.text1).text = title
    }
}
