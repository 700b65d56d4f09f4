package com.priroto.walkerpal.modules.home

import base.app.common.ui.home.model.CheckInInfo
import java.util.Comparator

class ItemComparator<T : CheckInInfo> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Items sort ascending by sortKey, and compareValues orders null before any value.
        return compareValues(o1.sortKey, o2.sortKey)
    }
}
