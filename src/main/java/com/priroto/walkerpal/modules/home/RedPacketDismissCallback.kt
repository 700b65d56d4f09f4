/*
 * Clears the fragment's redPacketShowing flag when the red packet alert is dismissed.
 */
package com.priroto.walkerpal.modules.home

class RedPacketDismissCallback(private val runnable: RedPacketRunnable) : () -> Unit {
    override fun invoke() {
        runnable.fragment.redPacketShowing = false
    }
}
