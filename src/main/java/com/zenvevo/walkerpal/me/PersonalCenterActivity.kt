/*
 * Builds the personal-center screen: a toolbar whose back arrow closes the activity, and profile
 * rows filled from CommonUtils.user at creation and shown by PersonalCenterAdapter. That adapter
 * appends a logout row and reports clicks only from it, so any click received here posts a
 * LogoutEvent to the default EventBus.
 */
package com.zenvevo.walkerpal.me

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.common.CommonUtils
import walk.app.core.ui.account.LogoutEvent
import com.zenvevo.walkerpal.common.OnItemClickListener
import com.zenvevo.walkerpal.me.view.PersonalCenterAdapter
import com.priroto.walkerpal.modules.me.view.PersonalCenterItem

import kotlinx.android.synthetic.main.activity_personalcenter.*

import org.greenrobot.eventbus.EventBus

class PersonalCenterActivity: BaseActivity() {
    private val personalCenterDataList = ArrayList<PersonalCenterItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personalcenter)

        setSupportActionBar(toolbar)
        // Hides the action bar's own title so that only toolbarTitle shows text.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        toolbarTitle.text = "个人中心"

        // With no signed-in user, each text falls back to an empty string and the avatar to null,
        // so the adapter loads no image for this row.
        personalCenterDataList.add(PersonalCenterItem("头像", "", true, false,
            CommonUtils.user?.avatar))
        personalCenterDataList.add(PersonalCenterItem("用户名", CommonUtils.user?.nickname ?: "", true, false))
        // Only these last two rows set bigIcon, so the adapter draws them 69dp tall
        // instead of 65dp.
        personalCenterDataList.add(PersonalCenterItem("我的邀请码", CommonUtils.user?.inviteCode ?: "", true, true))
        personalCenterDataList.add(PersonalCenterItem("手机号", CommonUtils.user?.phone ?: "", true, true))

        val adapter = PersonalCenterAdapter(personalCenterDataList)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(position: Int) {
                // The position argument is not used, since the only row that reports taps is the
                // logout row.
                EventBus.getDefault().post(LogoutEvent())
            }
        })
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
    }


}
