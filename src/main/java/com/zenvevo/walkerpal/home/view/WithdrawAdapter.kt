/*
 * Shows withdrawal amounts as tiles, each a third of the given width, with the amount, its coin
 * price and an optional newer-only label. Background drawables follow each item's isSelected flag.
 * Taps are passed by position to a listener set through setOnItemClickListener, and the adapter
 * itself never changes isSelected.
 */
package com.zenvevo.walkerpal.home.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.OnItemClickListener

class WithdrawAdapter(val data: List<WithdrawData>, private val recyclerViewWidth: Int) :
    RecyclerView.Adapter<WithdrawAdapter.ViewHolder>() {

    /**
     * Null until setOnItemClickListener is called, so taps before then are dropped by the safe
     * call.
     */
    private var listener: OnItemClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val money: TextView = itemView.findViewById(R.id.money)
        val coins: TextView = itemView.findViewById(R.id.coins)
        val newerOnlyLabel: TextView = itemView.findViewById(R.id.newerOnlyLabel)
        val contentView: View = itemView.findViewById(R.id.contentView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_withdraw, parent, false)
        // Each item takes a third of the list width, with a fixed aspect ratio
        itemView.layoutParams =
            RelativeLayout.LayoutParams(recyclerViewWidth / 3, (recyclerViewWidth / 3 * 0.77).toInt())
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val elem: WithdrawData = data[position]
        holder.money.text =elem.money.toString()+"元"
        // The coin price is the amount multiplied by CommonUtils.rate, computed again on every
        // bind.
        holder.coins.text = "售价：${elem.money * CommonUtils.rate}金币"
        // Every branch sets both the background and the label visibility, because recycled holders
        // keep the state of the item they last showed.
        if (elem.isSelected) {
            holder.contentView.setBackgroundResource(R.drawable.withdraw_bg_selected)
            if (elem.newerOnly){
                holder.newerOnlyLabel.visibility = View.VISIBLE
                holder.newerOnlyLabel.setBackgroundResource(R.drawable.withdraw_newer_only_selected)
            }else{
                holder.newerOnlyLabel.visibility = View.GONE
            }
        } else {
            holder.contentView.setBackgroundResource(R.drawable.withdraw_bg_unselected)
            if (elem.newerOnly){
                holder.newerOnlyLabel.visibility = View.VISIBLE
                holder.newerOnlyLabel.setBackgroundResource(R.drawable.withdraw_newer_only_unselected)
            }else{
                holder.newerOnlyLabel.visibility = View.GONE
            }
        }
        // Only the position is reported. The highlight moves only after isSelected changes in data
        // and the item is bound again.
        holder.contentView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION) {
                listener?.onClick(position)
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

}
