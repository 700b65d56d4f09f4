/* Stand-in for MPAndroidChart's line data (JitPack only; see charts.LineChart): its data sets. */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets;
    private float valueTextSize = 10f;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        // Kept on the data only, while the library's passes the size on to each of its data sets.
        valueTextSize = size;
    }

    /** The chart reads its sets afresh on each draw: nothing to recompute. */
    public void notifyDataChanged() {
    }
}
