/*
 * Click handler for MainActivity's new-user withdraw notice. Both types log the same event and
 * open WithdrawActivity. Type 1 also stores MMKV_HAS_CLICK_NEW_USER_RED = 1 and hides
 * newUserNoticeLayout, so updateNewUserNotice stops showing the notice once the countdown window
 * has passed.
 */
package com.priroto.walkerpal

import android.view.View
import android.widget.RelativeLayout

import app.walker.core.common.ActivityIntent

import com.priroto.walkerpal.modules.withdraw.WithdrawActivity
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

class WithdrawClickListener(private val type: Int, private val activity: MainActivity) : View.OnClickListener {


    override fun onClick(v: View?) {
        // Type 0 is used during the countdown and leaves the flag unset, so the notice can still
        // appear after the window.
        if (type == 0) {
            MobclickAgent.onEvent(activity, "HomeFragment", "BottomWithdrawNotice")
            activity.startActivity(ActivityIntent(activity, WithdrawActivity::class.java))
            return
        }

        MobclickAgent.onEvent(activity, "HomeFragment", "BottomWithdrawNotice")
        activity.startActivity(ActivityIntent(activity, WithdrawActivity::class.java))
        MMKV.defaultMMKV().putInt("MMKV_HAS_CLICK_NEW_USER_RED", 1)
        activity.findViewById<RelativeLayout>(R.id.newUserNoticeLayout).visibility = View.GONE
    }
}
