/*
 * Shows the current user's invite code, taken from whatever was last stored in CommonUtils.user,
 * and makes no request of its own. Tapping the copy link puts that code on the clipboard as plain
 * text and confirms with a toast.
 */
package com.zenvevo.walkerpal.me

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.common.CommonUtils

class InviteFriendActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friend)

        setSupportActionBar(findViewById(R.id.toolbar))
        
        // Hide the default title from ActionBar
        supportActionBar?.setDisplayShowTitleEnabled(false)
        
        // Set navigation click listener for back button
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        
        // Set the title manually
        findViewById<TextView>(R.id.toolbarTitle).text = "邀请好友"

        // Read once here, so a later change to CommonUtils.user does not update the shown text
        // until the screen is created again.
        findViewById<TextView>(R.id.inviteCode).text = CommonUtils.user?.inviteCode.toString();

        findViewById<TextView>(R.id.copyTextView).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // The copy reads CommonUtils.user again at tap time rather than taking the text shown
            // on screen.
            val clip = ClipData.newPlainText("InviteCode", CommonUtils.user?.inviteCode)
            clipboard.setPrimaryClip(clip)

            Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show()
        }
    }
}
