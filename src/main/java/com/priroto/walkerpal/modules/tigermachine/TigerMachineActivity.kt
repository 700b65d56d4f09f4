/*
 * Hosts the lucky-draw screen: sets its layout, uses the toolbar as action bar, replaces the
 * default title with a fixed text in toolbarTitle, and finishes when the navigation arrow is
 * tapped.
 */
package com.priroto.walkerpal.modules.tigermachine

import android.os.Bundle
import android.widget.TextView
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import kotlinx.android.synthetic.main.activity_tiger_machine.*

class TigerMachineActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tiger_machine)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        toolbarTitle.text = "幸运大抽奖"

    }
}
