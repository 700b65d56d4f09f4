/*
 * Names the kinds of task action, each holding the integer the server sends for it.
 */
package base.app.main.home.model

/**
 * The server's task_type codes 1..7 (TaskRepository.actionTypeOf); UNKNOWN(-1) is the fallback.
 */
enum class TaskActionType(val value: Int) {
    LIFE_CYCLE(1),
    EVERY_DAY(2),
    LOGIN_RANDOM_COINS(3),
    STEP_DRAW(4),
    SIGN(5),
    INVITE_FRIENDS(6),
    NEWER_RED_PAPER(7),
    UNKNOWN(-1);
}
