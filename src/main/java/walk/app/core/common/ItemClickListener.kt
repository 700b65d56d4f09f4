/*
 * Being a fun interface, it can be given as a lambda.
 */
package walk.app.core.common

import android.view.View

/** A tap on a list item, with its position and view. */
fun interface ItemClickListener {
    fun onItemClick(position: Int, itemView: View)
}
