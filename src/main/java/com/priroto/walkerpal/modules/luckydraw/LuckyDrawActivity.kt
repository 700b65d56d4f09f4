/*
 * Sets up the lucky draw screen's layout and toolbar. The toolbar shows no title, and its
 * navigation button finishes the activity.
 */
package com.priroto.walkerpal.modules.luckydraw

import android.os.Bundle
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import kotlinx.android.synthetic.main.activity_lucky_draw.*

/** The cash lucky draw page: hosts LuckyDrawFragment under a toolbar. */
class LuckyDrawActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lucky_draw)
        // toolbar is the layout's view, reached through Kotlin synthetic properties.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
    }
}
