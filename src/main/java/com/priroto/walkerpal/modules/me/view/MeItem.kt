package com.priroto.walkerpal.modules.me.view

import androidx.annotation.DrawableRes

/**
 * The type says which entry a row is; checked is the state of the row's switch.
 */
data class MeItem(val type: MeItemType, @DrawableRes val iconRes: Int, val text: String, var checked: Boolean = false)
