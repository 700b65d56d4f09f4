/*
 * Creates one row per WithdrawRecord from the item_withrecord_record layout, using a holder that
 * keeps no view references.
 */
package com.zenvevo.walkerpal.home.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import app.main.core.ui.withdraw.WithdrawRecord

import com.priroto.walkerpal.R

class WithdrawRecordAdapter(val data: List<WithdrawRecord>) :
    RecyclerView.Adapter<WithdrawRecordAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Inflated against the parent for layout params but not attached, since RecyclerView adds the
     * row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_withrecord_record, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }
}
