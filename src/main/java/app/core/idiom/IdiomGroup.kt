/*
 * Ties an idiom string to its board cells, with a mutable completed flag that starts false.
 */
package app.core.idiom

import com.priroto.chengyu.view.IdiomCellView

/** An idiom of the board and the four cells it runs through; completed once filled right. */
class IdiomGroup(val idiom: String, val cells: List<IdiomCellView>) {
    var completed = false
}
