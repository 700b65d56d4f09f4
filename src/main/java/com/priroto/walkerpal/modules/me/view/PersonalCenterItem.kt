package com.priroto.walkerpal.modules.me.view

/**
 * avatarUrl is set only for the avatar row and stays null for text rows.
 */
data class PersonalCenterItem(val title: String, val desc: String, val showDivider: Boolean, val bigIcon: Boolean,
    var avatarUrl:String? = null)
