package base.app.main.home.model

import com.priroto.walkerpal.modules.home.view.TaskStatus
import com.priroto.walkerpal.modules.home.view.TaskType

/** A row of the task list, from the server's task list (TaskRepository maps its codes). */
data class TaskItem(
    val group: TaskType,
    val title: String,
    val desc: String,
    val iconUrl: String,
    val coins: Int,
    val state: TaskStatus,
    val actionType: TaskActionType,
    val isDouble: Int,
    val orderIndex: Int,
    val buttonText: String?
)
