/*
 * Tells the chart to fill each line down to the left axis' current minimum. The minimum is read
 * from the fragment's lineChart at draw time, so the fill follows any axis rescaling.
 */
package app.walk.core.modules.record

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.priroto.walkerpal.modules.walkrecord.WalkRecordFragment
import kotlinx.android.synthetic.main.fragment_walk_record.*

/** The walk record chart's fill reaches down to the step axis' floor. */
class FillFormatter(private val fragment: WalkRecordFragment) : IFillFormatter {
    override fun getFillLinePosition(dataSet: LineDataSet?, dataProvider: LineChart?): Float =
        fragment.lineChart.axisLeft.axisMinimum
}
