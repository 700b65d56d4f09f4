/*
 * Turns off the list's own vertical scrolling while keeping LinearLayoutManager's default vertical
 * layout.
 */
package com.priroto.walkerpal.modules.home.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical list inside a scroll view: the list is measured with all its rows (wrap_content) and
 * leaves scrolling to the scroll view.
 */
class FullyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean = false
}
