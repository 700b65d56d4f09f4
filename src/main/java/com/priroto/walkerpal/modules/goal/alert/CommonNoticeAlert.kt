/*
 * Shows a dialog that the user can't cancel, displaying the given content, with a close icon and a
 * confirm button that both dismiss it; only the confirm button runs the optional ensureCallback
 * first.
 */
package com.priroto.walkerpal.modules.goal.alert

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert

class CommonNoticeAlert(context: Context, val content: String) : BaseAlert(context) {

    var ensureCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.common_notice_alert)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.ensureBtn).setOnClickListener {
            // The callback is read when the button is tapped, so it may be assigned after the
            // dialog is shown; if it is null, the tap just dismisses.
            ensureCallback?.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.noticeContent).text = content
    }

}
