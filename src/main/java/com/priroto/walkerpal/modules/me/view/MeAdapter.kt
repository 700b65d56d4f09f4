/*
 * Binds a list of MeItem rows, each with an icon and text, and reports taps through an optional
 * ItemClickListener that is wrapped per row together with its position. Rows of type
 * ONGOING_NOTIFICATION show an on/off switch image that follows the item's checked flag. All other
 * rows show an arrow instead.
 */
package com.priroto.walkerpal.modules.me.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import walk.app.core.common.ItemClickListener
import walk.app.core.common.RowClickListener
import com.priroto.walkerpal.R

class MeAdapter(val data: List<MeItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClickListener: ItemClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.icon)
        val descView: TextView = itemView.findViewById(R.id.desc)
        val arrowView: ImageView = itemView.findViewById(R.id.arrow)
        val switchView: ImageView = itemView.findViewById(R.id.switchButton)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_me, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).also {
            it.iconView.setImageResource(data[position].iconRes)
            it.descView.text = data[position].text
            // The listener is read at bind time, so assigning onItemClickListener after rows are
            // bound affects only rows bound later.
            it.itemView.setOnClickListener(RowClickListener(onItemClickListener, position, it))
            if (data[position].type == MeItemType.ONGOING_NOTIFICATION) {
                it.switchView.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the arrow's space in the row layout.
                it.arrowView.visibility = View.INVISIBLE
                if (data[position].checked) {
                    it.switchView.setImageResource(R.drawable.switch_on)
                } else {
                    it.switchView.setImageResource(R.drawable.switch_off)
                }
            } else {
                // Both visibilities are set in each branch because a recycled holder may still
                // carry the state of a row of the other type.
                it.switchView.visibility = View.INVISIBLE
                it.arrowView.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

}
