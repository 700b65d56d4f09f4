/*
 * Extension that sets a drawable resource as the receiver's background and returns the receiver,
 * so calls can be chained.
 */
package app.common.view.ext

import android.view.View

/** Sets the tile image (res) as the background of the view (named name, id id, in root) and returns it. */
fun View.applyDrawable(name: String, root: View, res: Int, id: Int): View {
    setBackgroundResource(res)
    return this
}
