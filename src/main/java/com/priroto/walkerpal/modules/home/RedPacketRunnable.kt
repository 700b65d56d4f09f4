/*
 * Shows one red packet alert at a time. It returns early while any dialog or red packet is
 * showing. Otherwise it sets both shown flags, wires the reward and dismiss callbacks, and then
 * shows the alert.
 */
package com.priroto.walkerpal.modules.home

import com.priroto.walkerpal.modules.home.alert.RedPacketAlert

class RedPacketRunnable(val fragment: HomeFragment) : Runnable {
    override fun run() {
        if (fragment.dialogShowing || fragment.redPacketShowing) {
            return
        }
        fragment.redPacketShowing = true
        HomeFragment.redPacketShown = true
        val alert = RedPacketAlert(fragment.activity, fragment.withdrawAmount)
        alert.amountCallback = RedPacketRewardCallback(this)
        alert.dismissCallback = RedPacketDismissCallback(this)
        alert.show()
    }

}
