/*
 * Hosts the turntable screen. It sets up the status bar with ImmersionBar, inflates the turntable
 * layout, and makes the back button close the activity.
 */
package com.priroto.walkerpal.modules.turntable

import android.os.Bundle
import com.gyf.barlibrary.ImmersionBar
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import kotlinx.android.synthetic.main.activity_turntable.*

class TurntableActivity : BaseActivity() {

    override fun initStatusBar() {
        ImmersionBar.with(this).init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_turntable)
        backBtn.setOnClickListener {finish()}
    }

}
