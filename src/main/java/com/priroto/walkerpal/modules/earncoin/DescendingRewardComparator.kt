package com.priroto.walkerpal.modules.earncoin

import base.app.main.home.model.HotspotItem
import base.util.common.compare.sort.helper.ListSorter
import java.util.Comparator

class DescendingRewardComparator : Comparator<HotspotItem> {
    override fun compare(o1: HotspotItem, o2: HotspotItem): Int {
        // o2 is passed before o1, so larger rewards come first.
        return ListSorter.compareValues(o2.reward, o1.reward)
    }
}
