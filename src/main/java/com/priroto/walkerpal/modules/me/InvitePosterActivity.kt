/*
 * Opens a screen that inflates activity_about and does nothing else: no toolbar setup and no
 * listeners, so its views stay inert.
 */
package com.priroto.walkerpal.modules.me

import android.os.Bundle
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R

class InvitePosterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
    }

}
