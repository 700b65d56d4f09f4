/*
 * Drives the adapter's animatedButtons from one animator, setting both scale axes of each button
 * to the animator's current value on every frame.
 */
package com.priroto.walkerpal.modules.goal

import android.animation.ValueAnimator

/** Scales the adapter's pulsing buttons to the animator's value. */
class AnimationUpdater(private val adapter: ReachGoalRecordAdapter) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        for (button in adapter.animatedButtons) {
            // The cast needs a float animator such as ValueAnimator.ofFloat.
            button.scaleX = animation.animatedValue as Float
            button.scaleY = animation.animatedValue as Float
        }
    }
}
