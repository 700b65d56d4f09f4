package com.zenvevo.walkerpal.home

import com.zenvevo.walkerpal.common.OnItemClickListener
import com.zenvevo.walkerpal.home.view.Sign
import com.zenvevo.walkerpal.home.view.SignStatus

internal class SignListItemClickListener(private val fragmentLoadDataRunnable: SignListRunnable) :
    OnItemClickListener {
    override fun onClick(position: Int) {
        fragmentLoadDataRunnable.fragment.signList[position].also {
            // Only an unsigned entry for the current day triggers sign. Taps on other days or
            // signed entries do nothing.
            if ((it as Sign).isSign == SignStatus.NOT_SIGNED && it.day == fragmentLoadDataRunnable.fragment.currentDay) {
                fragmentLoadDataRunnable.fragment.sign(it)
            }
        }
    }
}
