/*
 * Takes the packet value from the red packet alert and asks the fragment to load a reward video
 * for the others placement. It passes RewardSkipAction, a RewardVideoCallback holding this
 * callback and the value, and a RewardFailCallback.
 */
package com.priroto.walkerpal.modules.home

import base.app.common.ui.home.RewardFailCallback
import base.app.common.ui.home.RewardSkipAction
import base.app.common.ui.home.RewardVideoCallback

class RedPacketRewardCallback(val runnable: RedPacketRunnable) : (Int) -> Unit {
    override fun invoke(packetValue: Int) {
        runnable.fragment.loadRewardVideo("AD_PLACEMENT_REWARD_VIDEO_OTHERS", RewardSkipAction,
                RewardVideoCallback(this, packetValue),
                RewardFailCallback(this)
        )
    }
}
