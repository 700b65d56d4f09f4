/*
 * Defines the row kinds MeItem uses to tell which entry a row is.
 */
package com.priroto.walkerpal.modules.me.view

/**
 * The entries that can appear in the "me" list.
 */
enum class MeItemType {
    INVITE_FRIEND, SIGN_IN_REMIND, EARN_STRATEGY, ABOUT, HEALTH, ONGOING_NOTIFICATION, QQ_GROUP
}
