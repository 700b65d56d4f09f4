/*
 * Maps an action code to an IdiomGetRedAlert button: 0 runs onGiveUpClick and 1 runs
 * onRedParketClick, and both then cancel the scale animation and dismiss. alert must be an
 * IdiomGetRedAlert, or the cast throws; any other code throws NullPointerException.
 */
package com.priroto.walkerpal.modules.idiom.alert

import android.view.View

class IdiomGetRedAlertClickListener(private val action: Int, private val alert: Any) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> (alert as IdiomGetRedAlert).let {
                it.onGiveUpClick?.invoke()
                it.scaleAnimator?.cancel()
                it.dismiss()
            }
            1 -> (alert as IdiomGetRedAlert).let {
                it.onRedParketClick?.invoke()
                it.scaleAnimator?.cancel()
                it.dismiss()
            }
            else -> throw NullPointerException()
        }
    }
}
