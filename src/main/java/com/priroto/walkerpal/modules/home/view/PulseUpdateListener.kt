/*
 * Applies the animator's current value as both the X and the Y scale of each button in the
 * adapter's pulsingButtons.
 */
package com.priroto.walkerpal.modules.home.view

import android.animation.ValueAnimator

/** The task list's pulse: scales every claimable row's button with the animator's value. */
class PulseUpdateListener(private val adapter: TaskAdapter) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Read once per frame, and a non-float animator throws here.
        val scale = animation.animatedValue as Float
        for (button in adapter.pulsingButtons) {
            button.scaleX = scale
            button.scaleY = scale
        }
    }
}
