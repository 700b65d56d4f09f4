/*
 * This layout manager turns off scrolling in both directions, so the user cannot scroll the
 * sign-in row whatever orientation is passed.
 */
package com.zenvevo.walkerpal.home

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

internal class SignListLayoutManager(
    private val signListRunnable: SignListRunnable, context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(
    context,
    orientation, reverseLayout
) {
    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun canScrollVertically(): Boolean {
        return false
    }

}
