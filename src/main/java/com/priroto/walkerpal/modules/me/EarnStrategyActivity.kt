/*
 * Shows the earning-strategy screen from its layout. The toolbar replaces the action bar with its
 * own title hidden, so the text goes in toolbarTitle, and the navigation icon finishes the
 * activity.
 */
package com.priroto.walkerpal.modules.me

import android.os.Bundle
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import kotlinx.android.synthetic.main.activity_earn_strategy.*

class EarnStrategyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earn_strategy)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
        toolbarTitle.text = "赚钱攻略"
    }

}
