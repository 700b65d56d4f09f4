package com.priroto.walkerpal.modules.earncoin

import base.app.main.home.model.TaskItem

class TaskActionCallback(
    private val fragment: EarnCoinFragment,
    private val task: TaskItem,
) : (() -> Unit) {
    /**
     * Passes the fragment explicitly to the static claim method on EarnCoinFragment.
     */
    override fun invoke() {
        EarnCoinFragment.claimTaskCoins(fragment, task)
    }
}
