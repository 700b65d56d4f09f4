package com.zenvevo.walkerpal.home.view

/**
 * Codes match getTaskStatus; UNKNOWN(-1) covers anything unmatched.
 */
enum class TaskStatus(val value: Int) {
    TODO(0),
    NEED_DRAW(1),
    DONE(2),
    UNKNOWN(-1)
}
