/*
 * Base dialog that, once created, widens its window to the full screen width, drops the window
 * background and cannot be cancelled by back press or outside touch.
 */
package com.priroto.walkerpal.common.view

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.priroto.walkerpal.WPApplication

open class BaseAlert(context: Context) : AlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stretch the dialog to the full screen width
        val layoutParams = window?.attributes
        layoutParams?.let {
            it.width = WPApplication.context.resources.displayMetrics.widthPixels
        }

        // The edited attributes are assigned back so the window applies the new width.
        window?.attributes = layoutParams

        window?.setBackgroundDrawable(null)

        this.setCancelable(false)
    }
}
