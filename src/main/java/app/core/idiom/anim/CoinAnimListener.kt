/*
 * Listener attached to a cell's coin Lottie view; when the animation ends, it hides that view.
 */
package app.core.idiom.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.priroto.chengyu.view.IdiomCellView
import com.priroto.walkerpal.R

/** Hides the cell's coin animation when it has played, and stops listening to it. */
class CoinAnimListener(private val cell: IdiomCellView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        cell.findViewById<LottieAnimationView>(R.id.coinGetAnimation).apply {
            visibility = View.GONE
            // Detaching itself keeps a later replay of the same view from calling this listener
            // again.
            removeAnimatorListener(this@CoinAnimListener)
        }
    }
}
