/*
 * Shows a full-screen, dimmed dialog that tells the user how many draw chances they received and
 * loads an express ad into its ad container. The primary button's label, its click code and a
 * page-view analytics event depend on showBonusDraw, while the close button uses the default code
 * 0. Each click goes through ActionClickListener, which dismisses the alert and logs a click event
 * first only for code 1.
 */
package com.priroto.walkerpal.modules.turntable

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.shared.common.base.callback.ExpressAdListener
import base.app.core.ad.express.AdManager
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.layout_get_chance_alert.*

class GetDebrisChanceAlert(context: Context, val drawChanceCount: Int, val showBonusDraw: Boolean = false): BaseAlert(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_get_chance_alert)
        container.visibility = View.VISIBLE
        // This runs after setContentView because adContainer and container are looked up in the
        // inflated layout.
        AdManager.loadAd("AD_PLACEMENT_EXPRESS_ALLINONE", ExpressAdListener(this), context, adContainer)
        window?.setDimAmount(0.9f)
        // The transparent background removes the default dialog frame, so only the layout and the
        // 0.9 dim show.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val attributes = window?.attributes
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // The attributes are assigned back to the window because changing the copied object alone
        // does not resize the window.
        window?.attributes = attributes

        getChanceTv.text = "抽奖机会 X$drawChanceCount"
        closeButton.setOnClickListener(ActionClickListener(defaultAction, this))

        //最后一次展示时间
        MMKV.defaultMMKV().getLong("MMKV_LAST_SHOW_DEBRISCHANCE_TIME", 0)
        // With showBonusDraw true, the button gets code 1 and the page view is logged. Otherwise
        // it gets code 2, which only dismisses.
        if (showBonusDraw) {
            doubleCoinButton.text = "去抽华为P30 pro"
            doubleCoinButton.setOnClickListener(ActionClickListener(1, this))
            MobclickAgent.onEvent(context, "PhoneDrawPrompt", "PageViewed")
        } else {
            doubleCoinButton.text = "好的"
            doubleCoinButton.setOnClickListener(ActionClickListener(2, this))
        }

        this.setOnDismissListener {
        }
    }

    private class ActionClickListener(private val action: Int, private val alert: GetDebrisChanceAlert): View.OnClickListener {
        override fun onClick(v: View?) {
            // A code other than 0, 1 or 2 matches no branch, so the dialog stays open.
            when(action) {
                1 -> {
                    MobclickAgent.onEvent(alert.context, "PhoneDrawPrompt", "GoDrawClicked")
                    alert.dismiss()
                }
                0 -> {
                    alert.dismiss()
                }
                2 -> {
                    alert.dismiss()
                }
            }
        }
    }

    companion object {
        const val defaultAction = 0
    }
}
