package com.zenvevo.walkerpal.home

import com.zenvevo.walkerpal.home.view.Sign

/**
 * Orders by Sign.day. Both arguments must be Sign, or the cast throws.
 */
internal class SignDayComparator<T> : java.util.Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Sign).day, (o2 as Sign).day)
    }
}
