/*
 * Displays the privacy policy screen: it inflates its layout, shows a custom title TextView in
 * place of the action bar title, and closes itself when the toolbar navigation icon is tapped.
 */
package com.priroto.walkerpal.modules.me

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R

class PrivacyPolicyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "隐私政策"
    }
}
