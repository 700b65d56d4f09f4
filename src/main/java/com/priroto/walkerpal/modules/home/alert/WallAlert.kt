/*
 * Shows a prompt that logs a page-view event on creation and offers three tap targets sharing one
 * WallClickListener class. The close image dismisses the prompt silently. The confirm button and
 * the background image both log the same OK event, run okCallback and dismiss. The installed
 * EmptyDismissListener does nothing on dismissal.
 */
package com.priroto.walkerpal.modules.home.alert

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import com.umeng.analytics.MobclickAgent

class WallAlert constructor(context: Context): BaseAlert(context) {

    /**
     * Runs for both the confirm button and the background tap, in each case before the prompt
     * dismisses.
     */
    var okCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427409)
        context?.let{
            MobclickAgent.onEvent(it, "APPWallDonePrompt", "PageViewed")
        }

        findViewById<ImageView>(R.id.closeImageView).setOnClickListener(WallClickListener(0, this))
        findViewById<Button>(R.id.ensureButton).setOnClickListener(WallClickListener(1, this))
        // A tap on the background counts as confirming, not as cancelling.
        findViewById<ImageView>(R.id.alertBg).setOnClickListener(WallClickListener(2, this))
        setOnDismissListener(EmptyDismissListener)
    }

    object EmptyDismissListener: DialogInterface.OnDismissListener{

        override fun onDismiss(dialog: DialogInterface?) {

        }
    }

    class WallClickListener constructor(
        private val index: Int,
        private val owner: WallAlert)
        : View.OnClickListener{

        override fun onClick(v: View?) {
            when(index){
                // Close: dismisses without logging an event or calling okCallback.
                0 -> {
                    owner.dismiss()
                }
                1 -> {
                    owner.context?.let{
                        MobclickAgent.onEvent(it, "APPWallDonePrompt", "OKButtonClicked");
                    }
                    owner.okCallback?.invoke()
                    owner.dismiss()
                }
                // Follows the same path as index 1, including the identical event name, so the
                // analytics cannot tell a background tap from a button tap.
                2 -> {
                    owner.context?.let{
                        MobclickAgent.onEvent(it, "APPWallDonePrompt", "OKButtonClicked");
                    }
                    owner.okCallback?.invoke()
                    owner.dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }
}
