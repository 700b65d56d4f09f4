/*
 * Copies each animator frame's value onto both axes of the join button and of its background, so
 * the two pulse together.
 */
package app.core.base.feature.luckydraw

import android.animation.ValueAnimator
import android.view.View
import com.priroto.walkerpal.R
import com.priroto.walkerpal.modules.luckydraw.LuckyDrawFragment

/** Pulses the join button and its background with the animator's scale. */
class ScaleUpdateListener(private val fragment: LuckyDrawFragment) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Float values, or this cast throws; views that are not found
        // are skipped.
        val scale = animation.animatedValue as Float
        for (id in intArrayOf(R.id.joinButton, R.id.joinButtonBackground)) {
            fragment.findViewById<View?>(id)?.run {
                scaleX = scale
                scaleY = scale
            }
        }
    }
}
