/*
 * Displays a list of MeItem rows, each an icon and a text label inflated from item_me. Row taps go
 * to one optional OnItemClickListener, along with the row's adapter position.
 */
package com.zenvevo.walkerpal.me.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import com.priroto.walkerpal.modules.me.view.MeItem

import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.common.OnItemClickListener

class MeAdapter(val data: List<MeItem>) : RecyclerView.Adapter<MeAdapter.ViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called, so taps before then do nothing.
     */
    private var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_me, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.icon.setImageResource(data[position].iconRes)
        holder.desc.text = data[position].text
        // The listener is read when the tap happens, not at bind time, so a listener set after the
        // list is shown still receives clicks.
        holder.itemView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION) {
                listener?.onClick(position)
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon : ImageView = itemView.findViewById(R.id.icon)
        val desc : TextView = itemView.findViewById(R.id.desc)
    }
}
