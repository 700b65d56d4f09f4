/*
 * Presents a cancelable, full-width bottom sheet with two share targets; tapping either one runs
 * its matching callback and then closes the sheet. A single WXChooseClickListener class serves
 * both rows, switching on the index it was built with.
 */
package com.priroto.walkerpal.modules.home.alert

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert

class WXChooseAlert constructor(context: Context): BaseAlert(context) {

    /**
     * Runs when the first row is tapped, before the sheet dismisses; when null, the tap only
     * closes the sheet.
     */
    var wechatCallback: (() -> Unit)? = null
    var friendsCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427410)
        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        this.setCancelable(true)

        // Anchors the sheet to the bottom and stretches it to the display width; the attributes
        // are assigned back to the window so the changed width takes effect.
        this.window?.setGravity(Gravity.BOTTOM)
        val defaultDisplay = this.window?.windowManager?.defaultDisplay
        this.window?.attributes?.width = defaultDisplay?.width!!
        this.window?.attributes = this.window?.attributes

        findViewById<LinearLayout>(R.id.shareWechat).setOnClickListener(WXChooseClickListener(0, this))
        findViewById<LinearLayout>(R.id.shareFirends).setOnClickListener(WXChooseClickListener(1, this))
    }

    /**
     * Index 0 maps to wechatCallback and 1 to friendsCallback; any other index throws.
     */
    class WXChooseClickListener constructor(
        private val index: Int,
        private val owner: WXChooseAlert
    ): View.OnClickListener {

        override fun onClick(v: View?) {
            when(index){
                0 -> {
                    owner.wechatCallback?.invoke()
                    owner.dismiss()
                }
                1 -> {
                    owner.friendsCallback?.invoke()
                    owner.dismiss()
                }
                else -> throw NullPointerException()
            }
        }
    }
}
