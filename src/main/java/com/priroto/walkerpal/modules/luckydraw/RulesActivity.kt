/*
 * Shows the lucky draw rules text under a toolbar with no title, whose navigation button finishes
 * the activity.
 */
package com.priroto.walkerpal.modules.luckydraw

import android.os.Bundle
import android.widget.TextView
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import kotlinx.android.synthetic.main.activity_mn_rule.*

/** The rules of the cash lucky draw. */
class RulesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mn_rule)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
        // The text comes from the lucky_draw_rules string resource, not from the layout.
        findViewById<TextView>(R.id.textView).setText(R.string.lucky_draw_rules)
    }
}
