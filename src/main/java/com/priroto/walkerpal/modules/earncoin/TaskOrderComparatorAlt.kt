package com.priroto.walkerpal.modules.earncoin

import base.app.main.home.model.TaskDisplayState
import base.app.main.home.model.TaskItem
import java.util.Comparator

/**
 * 按状态排序（可领取与常驻视为同级），同级时按 priority 降序，再按 sortIndex 降序。
 */
class TaskOrderComparatorAlt : Comparator<TaskItem?> {
    /**
     * A null on either side yields 0, so nulls compare equal to any item.
     */
    override fun compare(o1: TaskItem?, o2: TaskItem?): Int {
        var result = 0
        if (o1 != null && o2 != null) {
            // CAN_GET and RESIDENT are treated as one tier. Any other differing states sort by
            // ascending rank.
            if (o1.state != o2.state
                && (o1.state != TaskDisplayState.CAN_GET || o2.state != TaskDisplayState.RESIDENT)
                && (o1.state != TaskDisplayState.RESIDENT || o2.state != TaskDisplayState.CAN_GET)
            ) {
                result = o1.state.rank - o2.state.rank
            } else if (o1.priority == o2.priority) {
                result = o2.sortIndex - o1.sortIndex
            } else {
                result = o2.priority - o1.priority
            }
        }
        return result
    }
}
