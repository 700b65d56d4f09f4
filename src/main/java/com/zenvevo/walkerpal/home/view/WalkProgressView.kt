/*
 * Draws a step dial of 47 radial ticks fanned evenly over an arc, with the leading share of ticks,
 * set by progress, drawn again in a lighter color. Setting progress triggers a redraw. Each onDraw
 * refills both tick arrays, strokes them into an offscreen layer, then clears a central disc so
 * only the outer ends of the ticks stay visible.
 */
package com.zenvevo.walkerpal.home.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View

import com.zenvevo.walkerpal.common.CommonUtils

import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class WalkProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val strokeWidth = CommonUtils.dp2px(context, 4f)

    /**
     * Number of gaps between ticks; the dial has one more tick than this, 47.
     */
    private val lineGapCount = 46f
    /**
     * Arc ends in radians; with the minus signs in onDraw, ticks run from the lower left, over the
     * top, to the lower right.
     */
    private val startAngle = -0.8726646676090568;
    private val endAngle = 4.0142573211988495;

    /**
     * Angle between neighbouring ticks: (4.0143 + 0.8727) / 46 ≈ 0.106 rad.
     */
    private val gapAngle = (endAngle - startAngle) / lineGapCount
    /**
     * Four floats per tick (x0, y0, x1, y1), the layout Canvas.drawLines reads.
     */
    private val lineData = FloatArray(((lineGapCount + 1) * 4).toInt())
    private val achievedLineData = FloatArray(((lineGapCount + 1) * 4).toInt())
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val porterDuff = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    /**
     * Held as Long because the literal exceeds Int's range; toInt() in onDraw keeps the same ARGB
     * bits.
     */
    private val achievedColor: Long = 0xccffffff
    private val notAchievedColor: Int = 0x661c82ff

    init {
        paint.strokeCap = Paint.Cap.ROUND
        // FILL makes the clearing circle a solid disc; drawLines strokes with strokeWidth
        // regardless of style.
        paint.style = Paint.Style.FILL
        paint.color = notAchievedColor

        paint.strokeWidth = strokeWidth
    }


    var progress = 0f
    set(value) {
        field = value
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The offscreen layer makes the CLEAR circle erase only this view's ticks, not what lies
        // behind the view.
        val saveCount = canvas?.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG) ?: 0
        val centerX  = (width / 2).toFloat()
        // Width serves for both axes, so the dial expects a view at least as tall as it is wide.
        val centerY = centerX
        // Half a stroke inward so the rounded tick ends stay within the view's width.
        val r = centerX - strokeWidth / 2
        // Count of lit ticks: progress 0.5 gives round(23.5) = 24, indices 0 to 23; progress 1 or
        // more lights all 47, and 0 or less lights none.
        val currentProgress = (progress * (lineGapCount + 1)).roundToInt()
        for (i in 0..lineGapCount.toInt()) {
            lineData[i * 4 + 0] = centerX
            lineData[i * 4 + 1] = centerY
            lineData[i * 4 + 2] = centerX - (r * cos(startAngle + i * gapAngle)).toFloat()
            lineData[i * 4 + 3] = centerY - (r * sin(startAngle + i * gapAngle)).toFloat()

            //计算目标数据
            if (i < currentProgress) {
                achievedLineData[i * 4 + 0] = lineData[i * 4 + 0]
                achievedLineData[i * 4 + 1] = lineData[i * 4 + 1]
                achievedLineData[i * 4 + 2] = lineData[i * 4 + 2]
                achievedLineData[i * 4 + 3] = lineData[i * 4 + 3]
            } else {
                // Unlit ticks get far-off coordinates, so the second pass draws nothing visible
                // for them while the array keeps its fixed size.
                achievedLineData[i * 4 + 0] = Float.MAX_VALUE
                achievedLineData[i * 4 + 1] = Float.MAX_VALUE
                achievedLineData[i * 4 + 2] = Float.MAX_VALUE
                achievedLineData[i * 4 + 3] = Float.MAX_VALUE
            }
        }

        //绘制step表盘
        paint.color = notAchievedColor
        canvas?.drawLines(lineData, paint)

        //绘制已完成进度
        paint.color = achievedColor.toInt()
        canvas?.drawLines(achievedLineData, paint)

        paint.xfermode = porterDuff
        // CLEAR wipes the layer inside a disc of 85% of the half-width, leaving only the outer
        // ends of the ticks.
        canvas?.drawCircle(centerX, centerY, centerX * 0.85F, paint)
        paint.xfermode = null
        // Composites the layer back onto the view's canvas.
        canvas?.restoreToCount(saveCount)
    }


}
