package com.priroto.walkerpal.modules.home.view

import com.priroto.walkerpal.R

/**
 * The task list's tasks: the task's id on the server (also its label in the analytics events) and the
 * icon of its row. The earn-coin tab picks each task's action by this order.
 */
enum class TaskType(val eventId: Int, val iconRes: Int) {
    BIND_PHONE(10, R.drawable.task_icon_account),
    STEPS_2000(27, R.drawable.task_icon_steps),
    STEPS_6000(28, R.drawable.task_icon_steps),
    STEPS_10000(29, R.drawable.task_icon_steps),
    STEPS_20000(30, R.drawable.task_icon_steps),
    SHARE_TO_FRIEND(16, R.drawable.task_icon_share),
    BIND_WECHAT(18, R.drawable.task_icon_account),
    INPUT_INVITE_CODE(23, R.drawable.task_icon_account),
    INVITE_FRIEND(24, R.drawable.task_icon_share),
    WATCH_VIDEO(26, R.drawable.task_icon_video),
    NEWER_RED_PACKET(15, R.drawable.task_icon_coins),
    READ_ARTICLE(25, R.drawable.task_icon_read),
    STEP_TO_COINS(12, R.drawable.task_icon_coins),
    SIGN(13, R.drawable.task_icon_coins),
    CLICK_AD(31, R.drawable.task_icon_read),
    DAILY_TIP(32, R.drawable.task_icon_read),
    NO_NEED_RICH_AD(33, R.drawable.task_icon_game),
    HAVE_FUN_ENHANCE_FUN(34, R.drawable.task_icon_game),
    WALK_ONE_THOUSAND_STEPS(36, R.drawable.task_icon_game),
    MY_STEPS(68, R.drawable.task_icon_game)
}
