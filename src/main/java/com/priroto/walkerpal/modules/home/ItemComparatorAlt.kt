package com.priroto.walkerpal.modules.home

import base.app.main.home.model.checkin.CheckInInfo
import java.util.Comparator

class ItemComparatorAlt<T : CheckInInfo> : Comparator<T> {
    override fun compare(lhs: T, rhs: T): Int {
        // Items sort ascending by day, and compareValues orders null before any value.
        return compareValues(lhs.day, rhs.day)
    }
}
