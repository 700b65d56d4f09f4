package com.zenvevo.walkerpal.me.view

import androidx.annotation.DrawableRes

/**
 * The type says which entry a row is; switch defaults to false when omitted.
 */
data class MeData(val type: MeDataType, @DrawableRes val image: Int, val desc: String, val switch:Boolean = false)
