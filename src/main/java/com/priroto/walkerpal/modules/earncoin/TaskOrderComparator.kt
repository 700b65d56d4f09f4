/*
 * Sorts TaskItems with lower state ranks first; if either item is null, the pair compares as
 * equal.
 */
package com.priroto.walkerpal.modules.earncoin

import com.priroto.walkerpal.modules.home.view.TaskStatus
import base.app.main.home.model.TaskItem
import java.util.Comparator

/**
 * 按状态排序（可领取与常驻视为同级），同级时按 orderIndex 降序，再按 coins 降序。
 */
class TaskOrderComparator : Comparator<TaskItem?> {
    override fun compare(o1: TaskItem?, o2: TaskItem?): Int {
        var result = 0
        if (o1 != null && o2 != null) {
            // CAN_RECEIVE and NOT_ENOUGH form one tier. Other differing states sort by ascending rank.
            if (o1.state != o2.state
                && (o1.state != TaskStatus.CAN_RECEIVE || o2.state != TaskStatus.NOT_ENOUGH)
                && (o1.state != TaskStatus.NOT_ENOUGH || o2.state != TaskStatus.CAN_RECEIVE)) {
                // Ascending rank: for example, ranks 1 and 3 give -2, so the rank-1 task sorts
                // first.
                result = o1.state.rank - o2.state.rank
            } else if (o1.orderIndex == o2.orderIndex) {
                result = o2.coins - o1.coins
            } else {
                // o2 minus o1 gives descending order: for example, orderIndex 5 against 2 gives
                // -3, so 5 comes first.
                result = o2.orderIndex - o1.orderIndex
            }
        }
        return result
    }
}
