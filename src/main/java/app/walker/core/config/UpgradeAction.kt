/*
 * Runs on the upgrade dialog's button: it counts the tap and opens a market details link for this
 * package, pinned to the detected store when there is one. A toast shows when nothing can open the
 * link.
 */
package app.walker.core.config

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.walker.core.common.MarketHelper
import com.priroto.walkerpal.MainActivity
import com.priroto.walkerpal.common.view.SimpleAlert
import com.umeng.analytics.MobclickAgent

/**
 * The forced upgrade: opens the app's page in the installed store (any market app without one known).
 * The dialog stays up, so the old version can't be used.
 */
class UpgradeAction(private val alert: SimpleAlert, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(activity, "UpgradeAlert", "Upgrade")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // With NONE no package is set, so any app that handles market links may open it.
        MarketHelper.get(activity).type.packageName?.let { intent.setPackage(it) }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(activity, "您的手机没有安装应用市场", Toast.LENGTH_SHORT).show()
        }
        alert.dismissOnClick = false
    }
}
