/*
 * Draws a gauge of 47 tick marks spread evenly from startAngle to endAngle, and lights the first
 * of them in proportion to progress. Each onDraw stores every tick in outerPoints as a line from
 * the centre to the outer radius, and copies the finished ticks into progressPoints. It draws both
 * sets into an offscreen layer, then clears a central disc so only the outer ends of the lines
 * remain. Setting progress triggers a redraw.
 */
package com.priroto.walkerpal.modules.home.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.priroto.walkerpal.WPApplication
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class WalkProgressView(context: Context, attributeSet: AttributeSet?): View(context, attributeSet, 0) {
    // 刻度线宽度
    private val strokeWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        4f,
        WPApplication.context.resources.displayMetrics
    )

    // 总的刻度份数
    private val totalSteps = 46f
    // 开始画刻度的角度
    private val startAngle = -0.8726646676090568
    // 结束画刻度的角度
    private val endAngle = 4.0142573211988495
    // 刻度之间相隔的角度
    private val angleStep = (endAngle - startAngle) / totalSteps

    /**
     * Both arrays hold 47 lines of four floats each (x0, y0, x1, y1), 188 entries in all, which is
     * the layout drawLines expects.
     */
    private val outerPoints = FloatArray(((totalSteps + 1) * 4).toInt())
    private val progressPoints = FloatArray((totalSteps * 4 + 4).toInt())

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also{
        it.strokeCap = Paint.Cap.ROUND
        it.style = Paint.Style.FILL
        it.color = 0x661C82FF
        it.strokeWidth = strokeWidth
    }
    private val clearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    /**
     * This literal is above the Int range, so it is a Long, hence the toInt() where it is applied.
     */
    private val progressColor = 0xCCFFFFFF
    private val trackColor = 0x661C82FF

    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The layer makes the CLEAR circle below erase only this view's ticks, not whatever was
        // drawn beneath the view.
        val saveLayerId = canvas?.saveLayer(
            0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG
        ) ?: 0

        // The centre's y coordinate also uses centerX, so the gauge assumes a square view.
        val centerX = width / 2

        val rs = centerX.toFloat() - strokeWidth / 2

        // 已完成的刻度数
        val roundProgress = ((totalSteps + 1) * progress).roundToInt()

        // With progress 0.5, 47 × 0.5 = 23.5 rounds to 24, so ticks 0 to 23 are lit; values above
        // 1 light every tick and values below 0 light none.
        for (i in 0..totalSteps.toInt()) {
            outerPoints[4 * i] = centerX.toFloat()
            outerPoints[4 * i + 1] = centerX.toFloat()
            outerPoints[4 * i + 2] = centerX - (rs * cos(startAngle + angleStep * i)).toFloat()
            outerPoints[4 * i + 3] = centerX - (rs * sin(startAngle + angleStep * i)).toFloat()

            if (i + 1 <= roundProgress) {
                progressPoints[4 * i] = outerPoints[4 * i]
                progressPoints[4 * i + 1] = outerPoints[4 * i + 1]
                progressPoints[4 * i + 2] = outerPoints[4 * i + 2]
                progressPoints[4 * i + 3] = outerPoints[4 * i + 3]
            } else {
                // Unlit ticks are moved to Float.MAX_VALUE coordinates, far outside the canvas, so
                // the array keeps its fixed length.
                progressPoints[4 * i] = Float.MAX_VALUE
                progressPoints[4 * i + 1] = Float.MAX_VALUE
                progressPoints[4 * i + 2] = Float.MAX_VALUE
                progressPoints[4 * i + 3] = Float.MAX_VALUE
            }
        }

        paint.color = trackColor.toInt()
        canvas?.drawLines(outerPoints, paint)
        paint.color = progressColor.toInt()
        canvas?.drawLines(progressPoints, paint)

        paint.xfermode = clearMode
        // Clears a disc with a radius of 85% of the half width, leaving only the outer 15% of each
        // tick visible.
        canvas?.drawCircle(centerX.toFloat(), centerX.toFloat(), centerX.toFloat() * 0.85f, paint)
        // Reset so the next draw's lines are not cleared too.
        paint.xfermode = null
        canvas?.restoreToCount(saveLayerId)
    }
}
