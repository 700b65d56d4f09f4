/* Stand-in for MPAndroidChart's y axis (JitPack only; see charts.LineChart). */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    /** The stand-in draws no value labels along the y axis. */
    public void setPosition(YAxisLabelPosition position) {
    }
}
