/*
 * Turns the server's integer codes into the task list's enums: action type, task id and status.
 * Each function is a plain lookup that never throws; an unmapped code falls back to UNKNOWN or,
 * for status, to OTHER.
 */
package com.zenvevo.walkerpal.home.view

import base.app.main.home.model.TaskActionType
import com.priroto.walkerpal.modules.home.view.TaskStatus

/**
 * Action codes run from 1 to 7; for example 4 gives STEP_DRAW, and 0 or 8 gives UNKNOWN.
 */
fun getTaskType(value: Int): TaskActionType {
   return when(value) {
        1-> TaskActionType.LIFE_CYCLE
        2-> TaskActionType.EVERY_DAY
        3-> TaskActionType.LOGIN_RANDOM_COINS
        4-> TaskActionType.STEP_DRAW
        5-> TaskActionType.SIGN
        6-> TaskActionType.INVITE_FRIENDS
        7-> TaskActionType.NEWER_RED_PAPER
        else -> {TaskActionType.UNKNOWN}
    }
}

/**
 * Only ids in TaskId map; for example 27, a step task in TaskType, gives UNKNOWN.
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
 * Codes other than 0, 1 and 2 become OTHER.
 */
fun getTaskStatus(value : Int): TaskStatus {
    return when (value) {
        0 -> TaskStatus.NOT_STARTED
        1 -> TaskStatus.CAN_RECEIVE
        2 -> TaskStatus.COMPLETED
        else -> {
            TaskStatus.OTHER
        }
    }
}
