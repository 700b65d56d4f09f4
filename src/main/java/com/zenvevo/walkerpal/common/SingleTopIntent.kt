package com.zenvevo.walkerpal.common

import android.content.Context
import android.content.Intent

class SingleTopIntent(context: Context, cls: Class<*>) : Intent(context, cls) {
    init {
        this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        this.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
}
