package com.priroto.walkerpal.modules.earncoin

import com.tencent.mmkv.MMKV

class InstallCountRefresh(
    private val fragment: EarnCoinFragment
) : (() -> Unit) {
    override fun invoke() {
        // A missing key reads as 0, so no refresh happens.
        val checkinCountOwnerObserver = MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_INSTALL_COUNT", 0)
        if (checkinCountOwnerObserver > 0) {
            fragment.showWallReward()
        }
    }
}
