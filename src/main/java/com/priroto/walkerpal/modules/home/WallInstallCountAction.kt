/*
 * Runs one of two follow-ups on the fragment. The first shows the wall reward only when the
 * install count stored in the default MMKV is positive. The second clears dialogShowing and then
 * calls checkRedPacket.
 */
package com.priroto.walkerpal.modules.home

import com.tencent.mmkv.MMKV

/**
 * action 0 and 3 check for a wall reward, while 1 and 2 reset the dialog flag. Other values
 * throw.
 */
class WallInstallCountAction(private val action: Int, private val owner: WallActions) : Function0<kotlin.Unit> {
    override fun invoke() {
        when (action) {
            0 -> {
                // A missing key reads as 0, so the reward stays hidden until a count above 0 is
                // stored.
                if (MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_INSTALL_COUNT", 0) > 0) {
                    owner.fragment.showWallReward()
                }
            }
            1 -> {
                // The flag is cleared before checkRedPacket so it is already false when that call
                // runs.
                owner.fragment.dialogShowing = false
                owner.fragment.checkRedPacket()
            }
            2 -> {
                owner.fragment.dialogShowing = false
                owner.fragment.checkRedPacket()
            }
            3 -> {
                if (MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_INSTALL_COUNT", 0) > 0) {
                    owner.fragment.showWallReward()
                }
            }
            else -> throw NullPointerException()
        }
    }
}
