/*
 * Point label formatter that truncates each value to an int; for example, 8000.7 shows as 8000.
 */
package app.walk.core.modules.record

import com.github.mikephil.charting.formatter.ValueFormatter

/** Labels each day's point of the walk record chart with its whole steps. */
class StepValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String = value.toInt().toString()
}
