/*
 * Displays check-in statistics (days this month, total days and a percentage) over a background
 * chosen by pageType, with an ad when ads are enabled, and lets the user share. The share button
 * opens a WXChooseAlert, and whichever target the user picks is reported through resultCallback as
 * 1001 or 1002. After that report, this alert dismisses itself. The close button dismisses without
 * reporting anything.
 */
package com.priroto.walkerpal.modules.home.alert

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import base.app.core.ui.alert.ads.AdListener
import lib.app.core.ad.FeatureFlags
import base.app.core.ad.express.AdManager

import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.umeng.analytics.MobclickAgent

class ShareWXAlert constructor(context: Context, val pageType: Int, val monthCheckCount: Int, val totalCount: Int, val percent: Int): BaseAlert(context) {

    companion object {
        const val defaultCode = 0
    }

    /**
     * Receives 1001 for the first share target and 1002 for the second; it is not called when the
     * alert is simply closed.
     */
    var resultCallback: ((result: Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427404)

        // A pageType of 1001 selects one background image; every other value falls back to the
        // second image.
        if(pageType == 1001){
            findViewById<ImageView>(R.id.alertBg).setImageResource(2131165819)
        }else{
            findViewById<ImageView>(R.id.alertBg).setImageResource(2131165821)
        }

        // With ads disabled, the container is removed from the layout entirely rather than left as
        // an empty gap.
        if(FeatureFlags.adEnabled){
            AdManager.loadAd("AD_PLACEMENT_EXPRESS_ALLINONE", AdListener(this), context, findViewById(R.id.adContainer))
        }else{
            findViewById<FrameLayout>(R.id.container).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.closeButton).setOnClickListener{
            dismiss()
        }

        findViewById<TextView>(R.id.thisMonthCheckCount).text = "${monthCheckCount}天"
        findViewById<TextView>(R.id.totalCheckCount).text = "${totalCount}天"
        findViewById<TextView>(R.id.exceedPercent).text = "${percent}%"
        // totalCount is shown twice, once in the body and again in the top banner.
        findViewById<TextView>(R.id.totalDayTop).text = "${totalCount}天"

        findViewById<TextView>(R.id.shareBtn).setOnClickListener{
            val chooseAlert = WXChooseAlert(context)
            // Each choice reports its code and then closes this alert; the chooser closes itself
            // separately through its own listener.
            chooseAlert.wechatCallback = {
                resultCallback?.invoke(1001)
                dismiss()
            }
            chooseAlert.friendsCallback = {
                resultCallback?.invoke(1002)
                dismiss()
            }
            chooseAlert.show()
        }

        setOnDismissListener {
        }

        context?.let{
            MobclickAgent.onEvent(it,"ShareWXAlert","PageViewed")
        }
    }
}
