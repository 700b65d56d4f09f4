package com.zenvevo.walkerpal.home.view

/**
 * Immutable row model for TaskAdapter; status picks the button style.
 */
data class Task(
    val id: TaskId,
    val title: String,
    val desc: String,
    val imageUrl: String,
    val coinsCount: Int,
    val status: TaskStatus,
    val type: TaskType,
    val isDouble: Int,
) {}
