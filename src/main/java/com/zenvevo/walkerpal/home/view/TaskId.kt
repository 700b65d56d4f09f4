/*
 * Names the server's task ids; getTaskId returns UNKNOWN (-1) for any id not listed.
 */
package com.zenvevo.walkerpal.home.view

enum class TaskId(val value: Int) {
    BIND_PHONE(10),
    RANDOM_COIN(11),
    STEP_TO_COINS(12),
    SIGN(13),
    NEWER_RED_PAPER(15),
    SHARE_TO_FRIEND(16),
    BIND_WEIXIN(18),
    INPUT_INVITE_CODE(23),
    INVITE_FRIEND(24),
    UNKNOWN(-1);
}
