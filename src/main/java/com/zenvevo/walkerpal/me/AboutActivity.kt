/*
 * Shows the about screen with a toolbar whose back arrow closes the activity and a fixed title. It
 * also has two text links, each opening its own screen, one for the service terms and one for the
 * privacy policy.
 */
package com.zenvevo.walkerpal.me

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.modules.me.PrivacyPolicyActivity
import com.priroto.walkerpal.modules.me.ServiceActivity

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        // The toolbar becomes the action bar first, so the next line can hide its built-in title
        // and let toolbarTitle carry the text instead.
        setSupportActionBar(findViewById(R.id.toolbar))
        
        // Hide the default title from ActionBar
        supportActionBar?.setDisplayShowTitleEnabled(false)
        
        // Set navigation click listener for back button
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        
        // Set the title manually
        findViewById<TextView>(R.id.toolbarTitle).text = "关于我们"

        findViewById<TextView>(R.id.serviceTextView).setOnClickListener {
            startActivity(Intent(this, ServiceActivity::class.java))
        }

        findViewById<TextView>(R.id.privacyPolicy).setOnClickListener {
            startActivity(Intent(this, PrivacyPolicyActivity::class.java))
        }
    }
}
