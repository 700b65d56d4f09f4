package com.zenvevo.walkerpal.home.view

/**
 * Any code outside 1..7 yields UNKNOWN instead of throwing.
 */
fun getTaskType(value: Int): TaskType {
   return when(value) {
        1-> TaskType.LIFE_CYCLE
        2-> TaskType.EVERY_DAY
        3-> TaskType.LOGIN_RANDOM_COINS
        4-> TaskType.STEP_DRAW
        5-> TaskType.SIGN
        6-> TaskType.INVITE_FRIENDS
        7-> TaskType.NEWER_RED_PAPER
        else -> {TaskType.UNKNOWN}
    }
}

/**
 * The branches mirror TaskId values, so a new TaskId entry needs its own branch here.
 */
fun getTaskId (value : Int): TaskId {
    return when (value) {
        15 -> TaskId.NEWER_RED_PAPER
        16 -> TaskId.SHARE_TO_FRIEND
        18 -> TaskId.BIND_WEIXIN
        23 -> TaskId.INPUT_INVITE_CODE
        24 -> TaskId.INVITE_FRIEND
        10 -> TaskId.BIND_PHONE
        11 -> TaskId.RANDOM_COIN
        12 -> TaskId.STEP_TO_COINS
        13 -> TaskId.SIGN
        else -> {
            TaskId.UNKNOWN
        }
    }
}

/**
 * Codes other than 0, 1 and 2 become UNKNOWN.
 */
fun getTaskStatus(value : Int): TaskStatus {
    return when (value) {
        0 -> TaskStatus.TODO
        1 -> TaskStatus.NEED_DRAW
        2 -> TaskStatus.DONE
        else -> {
            TaskStatus.UNKNOWN
        }
    }
}
