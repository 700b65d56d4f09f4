/*
 * ViewPager subclass with one protected constructor that passes a null context.
 */
package com.priroto.walkerpal.common.view

import androidx.viewpager.widget.ViewPager

class FixedSpeedViewPager protected constructor() : ViewPager(null) {
}
