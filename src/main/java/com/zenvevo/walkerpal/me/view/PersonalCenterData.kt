package com.zenvevo.walkerpal.me.view

/**
 * Image is set only for the avatar row and stays null for text rows.
 */
data class PersonalCenterData(val title: String, val desc: String, val showBottomLine: Boolean, val showBottomDivision: Boolean,
    var image:String? = null)
