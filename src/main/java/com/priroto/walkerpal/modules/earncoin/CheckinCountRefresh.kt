package com.priroto.walkerpal.modules.earncoin

import com.tencent.mmkv.MMKV

class CheckinCountRefresh(
    private val fragment: EarnCoinFragment
) : (() -> Unit) {
    override fun invoke() {
        // A missing key reads as 0, so no wall reward is shown.
        val checkinCount = MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_CHECKIN_COUNT", 0)
        if (checkinCount > 0) {
            fragment.showWallReward()
        }
    }
}
