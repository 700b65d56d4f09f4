package com.zenvevo.walkerpal.me

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R

/**
 * Static strategy screen. All content comes from the layout, and back only finishes.
 */
class EarnStrategyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earn_strategy)

        // Must come before the supportActionBar call below, which is null until a toolbar is
        // installed.
        setSupportActionBar(findViewById(R.id.toolbar))
        
        // Hide the default title from ActionBar
        supportActionBar?.setDisplayShowTitleEnabled(false)
        
        // Set navigation click listener for back button
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        
        // Set the title manually
        findViewById<TextView>(R.id.toolbarTitle).text = "赚钱攻略"
    }
}
