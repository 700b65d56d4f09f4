package com.priroto.walkerpal.modules.earncoin

import base.app.main.home.model.HotspotItem
import java.util.Comparator

class DescendingRewardComparator : Comparator<HotspotItem> {
    override fun compare(o1: HotspotItem, o2: HotspotItem): Int {
        // o2 is passed before o1, so higher priorities come first.
        return compareValues(o2.priority, o1.priority)
    }
}
