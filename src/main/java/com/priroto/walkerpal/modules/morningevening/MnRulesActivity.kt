/*
 * Shows a rule text passed in through the launching intent, on a screen whose toolbar back arrow
 * closes the activity.
 */
package com.priroto.walkerpal.modules.morningevening

import android.os.Bundle
import android.widget.TextView
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import kotlinx.android.synthetic.main.activity_mn_rule.*

class MnRulesActivity : BaseActivity() {
    private var ruleText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mn_rule)
        // A missing "flag_rule_text" extra leaves the text empty instead of null, so setText below
        // always gets a string.
        ruleText = intent.getStringExtra("flag_rule_text") ?: ""

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        val textView = findViewById<TextView>(R.id.textView)
        textView.setText(ruleText)

    }
}
