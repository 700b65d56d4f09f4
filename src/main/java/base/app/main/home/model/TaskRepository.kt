/*
 * Translates the raw integers of a server task into the enums a TaskItem is built from.
 */
package base.app.main.home.model

import com.priroto.walkerpal.modules.home.view.TaskStatus
import com.priroto.walkerpal.modules.home.view.TaskType

/** Maps the server's task codes to the task list's types: task id, status and task_type. */
object TaskRepository {
    /** The task ids the list shows; others are left out. */
    val supportedIds: Set<Int> = TaskType.values().map { it.eventId }.toSet()

    /**
     * first throws NoSuchElementException when no TaskType has this eventId, so only ids in
     * supportedIds may be passed.
     */
    fun groupOf(id: Int): TaskType = TaskType.values().first { it.eventId == id }

    fun stateOf(status: Int): TaskStatus = TaskStatus.values().firstOrNull { it.value == status } ?: TaskStatus.NOT_STARTED

    fun actionTypeOf(type: Int): TaskActionType =
        TaskActionType.values().firstOrNull { it.value == type } ?: TaskActionType.UNKNOWN
}
