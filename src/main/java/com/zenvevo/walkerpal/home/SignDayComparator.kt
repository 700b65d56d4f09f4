package com.zenvevo.walkerpal.home

import base.app.main.home.model.checkin.CheckInInfo

/**
 * Orders by CheckInInfo.day. Both arguments must be CheckInInfo, or the cast throws.
 */
internal class SignDayComparator<T> : java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as CheckInInfo).day, (o2 as CheckInInfo).day)
    }
}
