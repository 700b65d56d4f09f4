/*
 * Forwards a row click to the item listener with the position fixed when this object was made. It
 * passes the holder's itemView rather than the clicked view. A null listener ignores the click.
 */
package walk.app.core.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row's click, handed to its adapter's item listener with the row's position and view. */
class RowClickListener(
    private val listener: ItemClickListener?,
    private val position: Int,
    private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        listener?.onItemClick(position, holder.itemView)
    }
}
