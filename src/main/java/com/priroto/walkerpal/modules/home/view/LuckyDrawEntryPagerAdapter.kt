/*
 * Declares a ViewPager adapter for lucky-draw entry pages. It logs each instantiateItem and
 * destroyItem call with its position under the LuckyLog tag when DebugConfig.isDebug is set.
 */
package com.priroto.walkerpal.modules.home.view

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.walker.core.common.DebugConfig

// 页面视图列表从未赋值，取用时均抛出空指针异常
class LuckyDrawEntryPagerAdapter() : PagerAdapter() {

    /**
     * Pages are keyed by their own view, so whatever instantiateItem returns must be the same view
     * that was added to the container.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int {
        throw NullPointerException()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val message = "instantiateItem() position = $position"
        if (DebugConfig.isDebug) {
            Log.i("LuckyLog", message)
        }
        throw NullPointerException()
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val message = "destroyItem() position = $position"
        if (DebugConfig.isDebug) {
            Log.i("LuckyLog", message)
        }
        throw NullPointerException()
    }
}
