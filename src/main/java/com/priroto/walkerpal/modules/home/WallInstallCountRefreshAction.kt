/*
 * Shows the fragment's wall reward when the install count stored in the default MMKV is above
 * zero. Both state values behave the same, and a missing key reads as 0, so nothing is shown.
 */
package com.priroto.walkerpal.modules.home

import com.tencent.mmkv.MMKV

class WallInstallCountRefreshAction(private val state: Int, private val owner: WallInstallActions) : Function0<Unit> {
    override fun invoke() {
        when (state) {
            0 -> {
                if (MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_INSTALL_COUNT", 0) > 0) {
                    owner.fragment.showWallReward()
                }
            }
            1 -> {
                if (MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_INSTALL_COUNT", 0) > 0) {
                    owner.fragment.showWallReward()
                }
            }
            else -> throw NullPointerException()
        }
    }
}
