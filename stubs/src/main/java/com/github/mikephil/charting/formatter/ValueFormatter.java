/* Stand-in for MPAndroidChart's label formatter (JitPack only; see charts.LineChart). */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {
    /** An axis label. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    /** A point's value label. */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
