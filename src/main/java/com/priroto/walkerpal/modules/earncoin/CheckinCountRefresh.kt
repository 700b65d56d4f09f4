package com.priroto.walkerpal.modules.earncoin

import com.tencent.mmkv.MMKV

class CheckinCountRefresh(
    private val fragment: EarnCoinFragment
) : (() -> Unit) {
    override fun invoke() {
        // A missing key reads as 0, so the wallet is not refreshed.
        val checkinCountOwnerObserver = MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_CHECKIN_COUNT", 0)
        if (checkinCountOwnerObserver > 0) {
            fragment.showWallReward()
        }
    }
}
