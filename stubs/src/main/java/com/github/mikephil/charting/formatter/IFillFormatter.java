/* Stand-in for MPAndroidChart's fill formatter (JitPack only; see charts.LineChart): the value the fill reaches down to. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

public interface IFillFormatter {
    /**
     * Takes concrete classes here, not the library's ILineDataSet and LineDataProvider.
     */
    float getFillLinePosition(LineDataSet dataSet, LineChart dataProvider);
}
