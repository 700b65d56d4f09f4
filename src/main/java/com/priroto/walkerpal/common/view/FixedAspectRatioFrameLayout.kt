/*
 * Frame layout that derives one side from the other using a height-to-width ratio read from the
 * aspectRatio XML attribute. During measuring, the exact side drives the other side, which becomes
 * an exact spec before normal frame measuring runs.
 */
package com.priroto.walkerpal.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.priroto.walkerpal.R

class FixedAspectRatioFrameLayout(context: Context, attrs: AttributeSet) :FrameLayout(context, attrs){

    var aspectRatio: Float = 0.5625f// h/w

    init {
        val ta = context.obtainStyledAttributes(attrs,R.styleable.FixedAspectRatioFrameLayout)
        aspectRatio = ta.getFloat(R.styleable.FixedAspectRatioFrameLayout_aspectRatio,0.5625f)
        ta.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec

        val modeW = MeasureSpec.getMode(widthMeasureSpec)
        val modeH = MeasureSpec.getMode(heightMeasureSpec)
        val valueW = MeasureSpec.getSize(widthMeasureSpec)
        val valueH = MeasureSpec.getSize(heightMeasureSpec)

        // If both sides are exact and the width is nonzero, the width wins and the height is
        // derived. An exact width of zero lets the height drive instead.
        val shouldInitW = if (modeH == MeasureSpec.EXACTLY) {
            !(modeW == MeasureSpec.EXACTLY && valueW != 0) // w is wrap_content, h is exactly.
        } else {
            if (modeW != MeasureSpec.EXACTLY) {
                // neither side is exact: measure normally
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
                return
            }
            false // w is exactly, h is wrap_content.
        }

        if (shouldInitW) {
            // For example, an exact height of 607 with a ratio of 0.5625 gives a width of 1079,
            // since 1079.1 is truncated.
            widthMeasureSpec =
                MeasureSpec.makeMeasureSpec((valueH / aspectRatio).toInt(), MeasureSpec.EXACTLY)
        } else {
            // For example, a width of 1080 gives a height of 607, since 607.5 is truncated.
            heightMeasureSpec =
                MeasureSpec.makeMeasureSpec((valueW * aspectRatio).toInt(), MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
