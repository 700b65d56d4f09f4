package com.priroto.walkerpal.modules.home.view

/**
 * A task's state by the server's status code (value). rank orders the states in the task list:
 * claimable and resident entries first, done ones last. OTHER is done with its entry still open (a
 * reader); NOT_ENOUGH is a resident entry (a game or the app wall).
 */
enum class TaskStatus(val value: Int, val rank: Int) {
    NOT_STARTED(0, 1),
    CAN_RECEIVE(1, 0),
    COMPLETED(2, 4),
    WAIT_COMPLETE(3, 2),
    OTHER(4, 3),
    NOT_ENOUGH(5, 0)
}
