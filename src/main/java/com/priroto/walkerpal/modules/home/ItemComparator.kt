package com.priroto.walkerpal.modules.home

import base.app.main.home.model.checkin.CheckInInfo
import java.util.Comparator

class ItemComparator<T : CheckInInfo> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Items sort ascending by day, and compareValues orders null before any value.
        return compareValues(o1.day, o2.day)
    }
}
