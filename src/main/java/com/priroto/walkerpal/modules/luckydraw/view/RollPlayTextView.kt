/*
 * Scrolls its text sideways with an endless linear animator, which moves only once its owner
 * starts it.
 */
package com.priroto.walkerpal.modules.luckydraw.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView

/** A one-line text that rolls from the right edge out past the left one while its animator runs. */
class RollPlayTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    val animator: ValueAnimator? = ValueAnimator.ofFloat(1f, -1f).apply {
        duration = 8000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        // translationX runs from width to -width over 8 s. At value 1 the text sits just past the
        // right edge, and at -1 just past the left. width is read on every frame, so a resize is
        // followed.
        addUpdateListener { translationX = (it.animatedValue as Float) * width }
    }
}
