/*
 * Runnable that animates one coin ImageView, whose layout place is the end point, from the start
 * point back to rest, then hides it.
 */
package app.core.walker.modules.idiom

import android.view.View
import android.widget.ImageView
import com.priroto.walkerpal.modules.idiom.IdiomFragment

/**
 * Flies one coin from a solved cell (start, on screen) into the coin bag (end, on screen), where the
 * coin rests, then hides it.
 */
class CoinFlyTask(
    private val fragment: IdiomFragment,
    private val coin: ImageView,
    private val start: IntArray,
    private val end: IntArray
) : Runnable {
    override fun run() {
        if (fragment.view == null) return
        // The coin sits at end in layout, so offsetting it by start minus end puts it over start.
        // For example, start (100, 800) and end (600, 80) give a translation of (-500, 720), and
        // animating to 0 over 500 ms brings it home.
        coin.translationX = (start[0] - end[0]).toFloat()
        coin.translationY = (start[1] - end[1]).toFloat()
        coin.visibility = View.VISIBLE
        coin.animate().translationX(0f).translationY(0f).setDuration(500)
            .withEndAction { coin.visibility = View.INVISIBLE }.start()
    }
}
