/*
 * Orders CheckInInfo entries by day, earliest day first.
 */
package com.priroto.walkerpal.modules.earncoin

import base.app.main.home.model.checkin.CheckInInfo
import java.util.Comparator

class AscendingItemComparator : Comparator<CheckInInfo> {
    override fun compare(o1: CheckInInfo, o2: CheckInInfo): Int {
        // Equal days give 0; compareValues ranks a null below any value.
        return compareValues(o1.day, o2.day)
    }
}
