/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting; published on JitPack only, not on
 * Maven Central). It holds the data and axes and draws the first data set as plain straight segments:
 * the fill below it, the points, their value labels and the x-axis labels (no y labels, no animation,
 * no zoom). A tap selects the nearest point and tells the listener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private OnChartValueSelectedListener listener;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private float minX, maxX, minY, maxY;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Here this also redraws the chart. MPAndroidChart's version only recalculates ranges and
     * offsets, and the caller must still call invalidate().
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** The stand-in has no grid background, no zoom and no drag: these settings change nothing. */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** Draws at once. */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    private List<Entry> points() {
        return data == null || data.getDataSetCount() == 0 ? null : data.getDataSetByIndex(0).getValues();
    }

    private float padding() {
        return 24 * getResources().getDisplayMetrics().density;
    }

    private float pixelX(float x) {
        // A fixed 24 dp inset replaces the offsets MPAndroidChart computes from labels and legend.
        // At density 2 and a width of 1000 px, an x halfway through the range lands at 48 + 0.5 ×
        // 904 = 500.
        return padding() + (maxX == minX ? 0 : (x - minX) / (maxX - minX)) * (getWidth() - 2 * padding());
    }

    private float pixelY(float y) {
        return getHeight() - padding() - (maxY == minY ? 0 : (y - minY) / (maxY - minY)) * (getHeight() - 2 * padding());
    }

    /** The value range the points span; the y range starts at the left axis floor when it is set. */
    private void measureRange(List<Entry> points) {
        // No space is added above or below the points, unlike MPAndroidChart's default of ten
        // percent on the y axis, so the highest point sits right on the top inset.
        minX = maxX = points.get(0).getX();
        minY = maxY = points.get(0).getY();
        for (Entry entry : points) {
            minX = Math.min(minX, entry.getX());
            maxX = Math.max(maxX, entry.getX());
            minY = Math.min(minY, entry.getY());
            maxY = Math.max(maxY, entry.getY());
        }
        if (axisLeft.getAxisMinimumOrNull() != null) minY = axisLeft.getAxisMinimum();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<Entry> points = points();
        if (points == null || points.isEmpty()) return;
        measureRange(points);
        LineDataSet set = data.getDataSetByIndex(0);
        float density = getResources().getDisplayMetrics().density;
        Path line = new Path();
        for (Entry entry : points) {
            if (line.isEmpty()) line.moveTo(pixelX(entry.getX()), pixelY(entry.getY()));
            else line.lineTo(pixelX(entry.getX()), pixelY(entry.getY()));
        }
        if (set.isDrawFilledEnabled() && set.getFillDrawable() != null) {
            float floor = set.getFillFormatter() == null ? minY : set.getFillFormatter().getFillLinePosition(set, this);
            Path fill = new Path(line);
            fill.lineTo(pixelX(points.get(points.size() - 1).getX()), pixelY(floor));
            fill.lineTo(pixelX(points.get(0).getX()), pixelY(floor));
            fill.close();
            canvas.save();
            canvas.clipPath(fill);
            set.getFillDrawable().setBounds(0, 0, getWidth(), getHeight());
            set.getFillDrawable().draw(canvas);
            canvas.restore();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth());
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(data.getValueTextSize() * density);
        for (Entry entry : points) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(pixelX(entry.getX()), pixelY(entry.getY()), set.getCircleRadius(), paint);
            if (set.getValueFormatter() != null) {
                canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getY()),
                        pixelX(entry.getX()), pixelY(entry.getY()) - set.getCircleRadius() - 2 * density, paint);
            }
            if (xAxis.isEnabled() && xAxis.getValueFormatter() != null) {
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(entry.getX(), xAxis),
                        pixelX(entry.getX()), getHeight() - padding() / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Entry> points = points();
        if (!touchEnabled || points == null || points.isEmpty()) return false;
        // Any finger lift selects a point, even after a drag, and only the x distance counts.
        // MPAndroidChart selects on a tap, weighs both x and y, and clears the selection on a
        // second tap of the same point.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            measureRange(points);
            Entry nearest = points.get(0);
            for (Entry entry : points) {
                if (Math.abs(pixelX(entry.getX()) - event.getX()) < Math.abs(pixelX(nearest.getX()) - event.getX())) {
                    nearest = entry;
                }
            }
            listener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), 0));
        }
        return true;
    }
}
