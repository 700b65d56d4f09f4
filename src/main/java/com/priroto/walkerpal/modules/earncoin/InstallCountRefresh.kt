package com.priroto.walkerpal.modules.earncoin

import com.tencent.mmkv.MMKV

class InstallCountRefresh(
    private val fragment: EarnCoinFragment
) : (() -> Unit) {
    override fun invoke() {
        // A missing key reads as 0, so no wall reward is shown.
        val installCount = MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_INSTALL_COUNT", 0)
        if (installCount > 0) {
            fragment.showWallReward()
        }
    }
}
