/*
 * A non-cancelable dialog that offers to copy shareInfo to the clipboard and open the WX app. Its
 * close image and paste button share one listener class keyed by index, so those two views are the
 * only ways out of the dialog.
 */
package com.priroto.walkerpal.modules.home.alert

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import app.walker.core.wechat.WechatLoginHelper

import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert

class WXShareAlert constructor(context: Context, val shareInfo: String): BaseAlert(context) {

    /**
     * Fires after the text is on the clipboard and the app launch has been requested, just before
     * dismissal.
     */
    var copyCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427411)
        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        this.setCancelable(false)

        findViewById<ImageView>(R.id.closeImageView).setOnClickListener(WXShareClickListener(0, this))
        findViewById<Button>(R.id.pasteButton).setOnClickListener(WXShareClickListener(1, this))
    }

    /**
     * Index 0 only closes the dialog; index 1 copies the text, opens the app, notifies the caller
     * and closes; any other index throws.
     */
    class WXShareClickListener constructor(
        private val index:Int,
        private val owner: WXShareAlert
    ): View.OnClickListener {

        override fun onClick(v: View?) {
            when(index){
                0 -> {
                    owner.dismiss()
                }
                1 -> {
                    // Copies shareInfo as plain text labelled "InviteContent" before the other app
                    // opens, so the text is ready to paste when the user gets there.
                    val cm = owner.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("InviteContent", owner.shareInfo)
                    cm.setPrimaryClip(clip)
                    WechatLoginHelper.api.openWXApp()
                    owner.copyCallback?.invoke()
                    owner.dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }
}
