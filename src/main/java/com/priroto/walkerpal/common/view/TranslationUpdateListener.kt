/*
 * Sets the given view's translationY to each frame's float value of a ValueAnimator, giving
 * BreakThroughView its pulse.
 */
package com.priroto.walkerpal.common.view

import android.animation.ValueAnimator
import android.view.View

class TranslationUpdateListener(private val view: View?) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        view?.translationY = animation?.animatedValue as Float
    }

}
