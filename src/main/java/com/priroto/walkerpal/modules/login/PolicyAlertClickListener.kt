/*
 * Handles every click in PolicyAlert, choosing the action by the index passed at construction: 0
 * and 1 open the service and privacy-policy activities, 2 shows a toast and leaves the dialog
 * open, and 3 stores agreement in the default MMKV and dismisses. Each handled branch then logs a
 * PolicyPage analytics event.
 */
package com.priroto.walkerpal.modules.login

import android.view.View
import android.widget.Toast

import app.walker.core.common.ActivityIntent

import com.priroto.walkerpal.modules.me.PrivacyPolicyActivity
import com.priroto.walkerpal.modules.me.ServiceActivity
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

/**
 * source is typed Any, but each handled branch casts it to PolicyAlert, so anything else throws
 * ClassCastException on click.
 */
class PolicyAlertClickListener(private val index:Int,private val source:Any): View.OnClickListener {

    override fun onClick(v: View?) {
        when(index){
            0 -> {
                //service
                (source as PolicyAlert).context.startActivity(ActivityIntent(source.context,ServiceActivity::class.java))
                source.context?.let { MobclickAgent.onEvent(it,"PolicyPage","ServiceTextClicked") }

            }

            1 -> {
                //privacy
                (source as PolicyAlert).context.startActivity(
                    ActivityIntent(source.context,PrivacyPolicyActivity::class.java))
                source.context?.let { MobclickAgent.onEvent(it,"PolicyPage","PrivacyTextClicked") }

            }

            2 -> {
                //cancel
                Toast.makeText((source as PolicyAlert).context,"请您同意授权，否则无法使用走路赚钱花功能",
                    Toast.LENGTH_LONG).show()
                source.context?.let { MobclickAgent.onEvent(it,"PolicyPage","CancelButtonClicked") }
            }

            3 -> {
                //confirm
                MMKV.defaultMMKV().putBoolean(LoginPathChooseActivity.MMKV_HAS_AGREE_POLICY, true)
                (source as PolicyAlert).dismiss()
                source.context?.let { MobclickAgent.onEvent(it,"PolicyPage","ConfirmButtonClicked") }
            }

            else -> {
                // An index outside 0 to 3 throws NullPointerException on click.
                throw NullPointerException()
            }
        }
    }
}
