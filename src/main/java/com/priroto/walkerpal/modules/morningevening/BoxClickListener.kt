/*
 * Handles taps on the weekly boxes of the morning and evening check-in screen.
 */
package com.priroto.walkerpal.modules.morningevening

import android.view.View

/**
 * A tap on a weekly box: odd codes (1, 3, 5 for boxes 1 to 3) open a reached box, even codes (0, 2, 4)
 * are boxes already opened.
 */
class BoxClickListener(private val code: Int, private val info: MorningEveningActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (code % 2 == 1) {
            // Clearing the listener stops a second tap from requesting the same reward.
            v?.setOnClickListener(null)
            // code / 2 maps codes 1, 3 and 5 to boxes 0, 1 and 2.
            MorningEveningActivity.requestBoxReward(info, info.boxes[code / 2].id)
        } else {
            info.showToast(info, "宝箱已经开过啦~")
        }
    }
}
