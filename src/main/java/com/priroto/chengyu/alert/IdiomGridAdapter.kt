/*
 * Binds a fixed list of strings to equal-width cells. The listener can be set or swapped at any
 * time, since each tap reads it when it happens.
 */
package com.priroto.chengyu.alert

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priroto.walkerpal.R
import walk.app.core.common.ItemClickListener

/** The level's idioms, three to a row of the given width; a tap goes to itemClickListener. */
class IdiomGridAdapter(private val data: List<String>, private val width: Int) :
    RecyclerView.Adapter<IdiomGridAdapter.IdiomHolder>() {

    var itemClickListener: ItemClickListener? = null

    class IdiomHolder(view: View) : RecyclerView.ViewHolder(view) {
        val idiom: TextView = view.findViewById(R.id.idiomText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IdiomHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_idiom_grid, parent, false)
        // Each cell gets a third of width by integer division; for example, 900 gives 300 and 1000
        // gives 333.
        view.layoutParams.width = width / 3
        return IdiomHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: IdiomHolder, position: Int) {
        holder.idiom.text = data[position]
        // adapterPosition is read at tap time, so it reflects later moves and is NO_POSITION (-1)
        // once the holder is removed.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(holder.adapterPosition, holder.itemView) }
    }
}
