/*
 * Dismiss listener for IdiomMeansAlert whose onDismiss does nothing.
 */
package com.priroto.walkerpal.modules.idiom.alert

import android.content.DialogInterface

object IdiomMeansAlertDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
    }
}
