/*
 * Axis label formatter that truncates toward zero, so 1234.9 shows as 1234, with no decimals.
 */
package app.walk.core.modules.record

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

/** Labels the walk record chart's step axis with whole steps. */
class StepAxisFormatter : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String = value.toInt().toString()
}
