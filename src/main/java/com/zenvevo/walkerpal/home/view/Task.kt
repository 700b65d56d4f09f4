/*
 * A task row's data: server id, texts, icon URL, coin reward, status and action type, as the task
 * list shows them.
 */
package com.zenvevo.walkerpal.home.view

import base.app.main.home.model.TaskActionType
import com.priroto.walkerpal.modules.home.view.TaskStatus

data class Task(
    val id: TaskId,
    val title: String,
    val desc: String,
    val imageUrl: String,
    val coinsCount: Int,
    val status: TaskStatus,
    val type: TaskActionType,
    val isDouble: Int,
) {}
