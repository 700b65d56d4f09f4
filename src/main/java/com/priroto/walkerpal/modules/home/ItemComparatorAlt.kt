package com.priroto.walkerpal.modules.home

import base.app.common.ui.home.model.CheckInInfo
import java.util.Comparator

class ItemComparatorAlt<T : CheckInInfo> : Comparator<T> {
    override fun compare(lhs: T, rhs: T): Int {
        // Items sort ascending by sortKey, and compareValues orders null before any value.
        return compareValues(lhs.sortKey, rhs.sortKey)
    }
}
