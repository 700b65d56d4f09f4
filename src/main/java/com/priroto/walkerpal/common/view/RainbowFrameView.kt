/*
 * Draws a rainbow-shaded rectangular outline along the view's edges, optionally with dashes that
 * move endlessly. Each size change rebuilds the sweep gradient around the centre and reads the
 * rainbow_frame_style remote config value to choose hidden, short-dash or long-dash mode. The
 * animator shifts the dash phase and redraws on every frame.
 */
package com.priroto.walkerpal.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import lib.app.core.config.RemoteConfig
import com.priroto.walkerpal.WPApplication

class RainbowFrameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var sweepGradient: SweepGradient? = null
    var animator: ValueAnimator? = null
    private val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, WPApplication.context.resources.displayMetrics)

    init {
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        paint.color = Color.RED
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Red is both the first and the last colour, so the sweep shows no seam where it wraps
        // around.
        sweepGradient = SweepGradient(
            (w / 2).toFloat(), (h / 2).toFloat(),
            intArrayOf(Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED),
            null
        )
        paint.shader = sweepGradient
        // Values other than 0, 1 and 2 start no animation.
        when (RemoteConfig.getInt("rainbow_frame_style", 0)) {
            0 -> visibility = INVISIBLE
            1 -> startDashAnimation(floatArrayOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, WPApplication.context.resources.displayMetrics),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, WPApplication.context.resources.displayMetrics)), 8000)
            2 -> {
                // For example, a 300 by 100 view gets 200 px dashes and gaps, so its 800 px
                // perimeter holds two of each.
                val dashLength = (w + h) / 2f
                startDashAnimation(floatArrayOf(dashLength, dashLength), 4000)
            }
        }
    }

    private fun startDashAnimation(intervals: FloatArray, duration: Long) {
        animator?.cancel()
        // The phase runs from 0 to the perimeter, 2 * (width + height), so each cycle moves the
        // dashes once around the outline.
        animator = ValueAnimator.ofFloat(0f, 2f * (width + height))
        animator?.addUpdateListener {
            // A new DashPathEffect is built on each frame because its phase cannot change after
            // construction.
            paint.pathEffect = DashPathEffect(intervals, it.animatedValue as Float)
            invalidate()
        }
        animator?.interpolator = LinearInterpolator()
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.repeatMode = ValueAnimator.RESTART
        animator?.duration = duration
        animator?.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts again the dashes that onDetachedFromWindow stopped.
        if (animator?.isStarted == false) animator?.start()
    }

    override fun onDetachedFromWindow() {
        // The dash animator repeats forever and holds this view, so it stops when the view leaves its window.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        val inset = strokeWidth / 2
        // Insetting by half the stroke keeps the whole stroke inside the view. The corner radii of
        // 0 give square corners despite drawRoundRect.
        val rectF = RectF(inset, inset, width - inset, height - inset)
        canvas?.drawRoundRect(rectF, 0f, 0f, paint)
    }

}
