/*
 * On a tap, this looks up the task at that position in fragment.taskList and posts taskDone with
 * its id and type values and the stored bearer token. TaskDoneCallback handles the reply.
 */
package com.zenvevo.walkerpal.home

import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.OnItemClickListener

internal class TaskListItemClickListener(val fragment: HomeFragment) : OnItemClickListener {
    override fun onClick(position: Int) {
        fragment.taskList[position].also { task ->
            fragment.request.taskDone(
                task.id.value,
                task.type.value,
                "Bearer " + CommonUtils.token
            )
                .enqueue(
                    TaskDoneCallback(
                        this
                    )
                )
        }
    }
}
