/*
 * Passes the tapped chart point's y value, cut to a whole int, to the fragment's showSteps. A null
 * entry shows 0, and clearing the selection does nothing.
 */
package app.walk.core.modules.record

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.priroto.walkerpal.modules.walkrecord.WalkRecordFragment

/** A tapped day of the walk record chart shows that day's figures. */
class ChartSelectListener(private val fragment: WalkRecordFragment) : OnChartValueSelectedListener {
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        fragment.showSteps((e?.y ?: 0f).toInt())
    }

    override fun onNothingSelected() {}
}
