/*
 * A ViewPager that ignores touch, so pages change only through code such as setCurrentItem.
 */
package com.priroto.walkerpal.modules.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false // 禁用触摸事件
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false // 禁用触摸拦截
    }
}
