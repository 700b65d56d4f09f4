/*
 * Axis label formatter that turns each x position into the month-day part of the matching date
 * string.
 */
package app.walk.core.modules.record

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

/** Labels the walk record chart's x axis (points 0..6) with their dates ("yyyy-MM-dd") as "MM-dd". */
class DateAxisFormatter(private val dates: Array<String>) : ValueFormatter() {
    /**
     * The x value is truncated to an index into dates.
     */
    override fun getAxisLabel(value: Float, axis: AxisBase?): String = dates[value.toInt()].split("-", limit = 2)[1]
}
