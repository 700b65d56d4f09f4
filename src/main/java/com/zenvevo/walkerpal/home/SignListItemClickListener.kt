package com.zenvevo.walkerpal.home

import com.zenvevo.walkerpal.common.OnItemClickListener
import base.app.main.home.model.checkin.SignStatus

internal class SignListItemClickListener(private val signListRunnable: SignListRunnable) :
    OnItemClickListener {
    override fun onClick(position: Int) {
        signListRunnable.fragment.signList[position].also {
            // Only today's unsigned entry triggers sign (currentDay counts from 1, the list from 0).
            // Taps on other days or signed entries do nothing.
            if (it.status == SignStatus.NOT_CHECKED && position == signListRunnable.fragment.currentDay - 1) {
                signListRunnable.fragment.sign(it)
            }
        }
    }
}
