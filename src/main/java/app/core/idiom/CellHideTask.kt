/*
 * Runnable wrapper that stops one cell's animation when run, so the change can be posted or
 * scheduled.
 */
package app.core.idiom

import com.priroto.chengyu.view.IdiomCellView

/** Turns one cell of a solved group to its solved look (the group's cells are shown one after another). */
class CellHideTask(private val cell: IdiomCellView) : Runnable {
    override fun run() {
        cell.stopAnimation()
    }
}
