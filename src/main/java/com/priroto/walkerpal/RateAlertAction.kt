/*
 * Callback behind the three buttons of MainActivity's rating alert, with type selecting what
 * invoke does. 0 opens the app's page in a store app, 1 opens FeedBackActivity, and 2 only logs
 * the close. Each path ends with a RateAlert analytics event.
 */
package com.priroto.walkerpal

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast

import app.walker.core.common.ActivityIntent
import app.walker.core.common.MarketHelper

import com.priroto.walkerpal.modules.me.FeedBackActivity
import com.umeng.analytics.MobclickAgent

class RateAlertAction(private val type: Int, private val activity: MainActivity) : () -> Unit {

    override fun invoke()
    {
        when (type) {
            0 -> {
                val marketHelper = MarketHelper.get(activity)
                var packageName: String? = null
                val context = activity
                try
                {
                    // If the lookup throws, packageName stays null. The NONE branch would then
                    // template it as the text null, and the other branch skips the launch.
                    packageName = context.packageManager.getPackageInfo(context.packageName, 0).packageName
                }
                catch (e: Exception)
                {
                    e.printStackTrace()
                }

                if (marketHelper.type == MarketHelper.Type.NONE) {
                    try
                    {
                        val uri = Uri.parse("market://details?id=$packageName")
                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(goToMarket)
                    }
                    catch ( e: Exception)
                    {
                        Toast.makeText(context, "您的手机没有安装应用市场", Toast.LENGTH_SHORT).show()
                        e.printStackTrace()
                    }
                } else {
                    try
                    {
                        // An empty package name skips preparation and launch altogether, without
                        // any message.
                        if (!TextUtils.isEmpty(packageName)) {
                            // Ordinals 0 to 2 run their matching prepare call. The intent is then
                            // limited to the type's own package when that name is non-empty.
                            when (marketHelper.type.ordinal) {
                                0 -> marketHelper.prepareFirstMarket(context)
                                1 -> marketHelper.prepareSecondMarket(context)
                                2 -> marketHelper.prepareThirdMarket(context)
                            }

                            val uri = Uri.parse("market://details?id=$packageName")
                            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                            if (!TextUtils.isEmpty(marketHelper.type.packageName)) {
                                goToMarket.setPackage(marketHelper.type.packageName)
                            }
                            // NEW_TASK is added on both paths, so the store opens in its own task.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(goToMarket)
                        }
                    }
                    catch ( e: Exception)
                    {
                        e.printStackTrace()
                    }
                }

                // OkButton is logged whether or not a store app actually opened.
                MobclickAgent.onEvent(activity, "RateAlert", "OkButton")
            }
            1 -> {
                activity.startActivity(ActivityIntent(activity, FeedBackActivity::class.java))
                MobclickAgent.onEvent(activity, "RateAlert", "Feedback")
            }
            2 -> MobclickAgent.onEvent(activity, "RateAlert", "Close")
        }
    }
}
