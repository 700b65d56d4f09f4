/*
 * Handles taps on a week page's day grid; the chosen date goes into state that every WeekFragment
 * shares.
 */
package app.base.ui.common.calendar.listener

import android.view.View
import android.widget.AdapterView
import com.priroto.walkerpal.common.calendar.fragment.WeekFragment

/** A tap on a day cell selects that day, and every week page redraws its cells. */
class WeekDayClickListener(private val fragment: WeekFragment) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        WeekFragment.selectedDate = fragment.adapter.getDate(position)
        // Redraws every WeekFragment in the same fragment manager, not just this page, so no page
        // keeps the old highlight.
        fragment.parentFragmentManager.fragments.filterIsInstance<WeekFragment>().forEach { it.adapter?.notifyDataSetChanged() }
    }
}
