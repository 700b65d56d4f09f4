package com.zenvevo.walkerpal.me.view

/**
 * The entries that can appear in the "me" list.
 */
enum class MeDataType {
    INVITE_FRIEND, SIGN_IN_REMIND, EARN_STRATEGY, ABOUT
}
