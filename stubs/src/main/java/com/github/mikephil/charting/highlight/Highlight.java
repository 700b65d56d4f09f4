/* Stand-in for MPAndroidChart's selected point (JitPack only; see charts.LineChart). */
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;

    /**
     * dataSetIndex is dropped, and there is no getDataSetIndex.
     */
    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
