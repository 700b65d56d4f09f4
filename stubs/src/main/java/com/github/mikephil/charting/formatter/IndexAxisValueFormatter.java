/* Stand-in for MPAndroidChart's index label formatter (JitPack only; see charts.LineChart), made without labels. */
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {
    /** Label i is the i-th label; with none, every label is empty. */
    @Override
    public String getFormattedValue(float value) {
        return "";
    }
}
