package com.priroto.walkerpal.modules.earncoin

import base.app.main.home.model.TaskItem

class TaskActionCallback(
    private val fragment: EarnCoinFragment,
    private val task: TaskItem,
) : (() -> Unit) {
    /**
     * Claims the task's coins on the fragment.
     */
    override fun invoke() {
        fragment.requestTaskCoins(task)
    }
}
