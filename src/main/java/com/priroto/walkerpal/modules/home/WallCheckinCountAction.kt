package com.priroto.walkerpal.modules.home

import com.tencent.mmkv.MMKV

/**
 * Both action values show the wall reward only when the stored check-in count is above 0. A missing
 * key reads as 0, and other values throw.
 */
class WallCheckinCountAction(private val action: Int, private val owner: WallCheckinActions) : Function0<kotlin.Unit> {
    override fun invoke() {
        when (action) {
            0 -> {
                if (MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_CHECKIN_COUNT", 0) > 0) {
                    owner.fragment.showWallReward()
                }
            }
            1 -> {
                if (MMKV.defaultMMKV().getInt("MMKV_KEY_WALL_CHECKIN_COUNT", 0) > 0) {
                    owner.fragment.showWallReward()
                }
            }
            else -> throw NullPointerException()
        }
    }
}
