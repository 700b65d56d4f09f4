/*
 * Shows the signed-in user's invite code and copies it to the clipboard as plain text when the
 * copy view is tapped, then confirms with a toast. Both the label and the clipboard read
 * UserSession.userInfo directly.
 */
package com.priroto.walkerpal.modules.me

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.Toast
import app.walker.core.common.UserSession
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import kotlinx.android.synthetic.main.activity_invite_friend.*

class InviteFriendActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friend)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
        toolbarTitle.text = "邀请好友"

        // If userInfo or its inviteCode is null, the string template renders the literal text
        // "null".
        inviteCode.text = "${UserSession.userInfo?.inviteCode}"

        copyTextView.setOnClickListener {
            val clip: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // The code is read again at tap time, so the clipboard gets the session's value at
            // that moment, which can differ from the text set in onCreate.
            val cd = ClipData.newPlainText("InviteCode", UserSession.userInfo?.inviteCode)
            clip.setPrimaryClip(cd)
            Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show()
        }
    }

}
