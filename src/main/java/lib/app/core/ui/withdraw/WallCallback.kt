package lib.app.core.ui.withdraw

import android.app.Activity
import com.pw.us.Setting
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

/**
 * The app wall's events on a page without coin views (the withdraw page): each install or check-in
 * reward is counted in MMKV, and the earn-coin tab pays the counted rewards out (showWallReward).
 */
class WallCallback(private val activity: Activity, private val from: String) : Setting.Listener {
    override fun onInstallReward() {
        count("MMKV_KEY_WALL_INSTALL_COUNT")
        MobclickAgent.onEvent(activity, "AppWall", "${from}_Install")
    }

    override fun onCheckinReward() {
        count("MMKV_KEY_WALL_CHECKIN_COUNT")
        MobclickAgent.onEvent(activity, "AppWall", "${from}_Checkin")
    }

    override fun onWallClose() {
        MobclickAgent.onEvent(activity, "AppWall", "${from}_Close")
    }

    private fun count(key: String) {
        MMKV.defaultMMKV().putInt(key, MMKV.defaultMMKV().getInt(key, 0) + 1)
    }
}
