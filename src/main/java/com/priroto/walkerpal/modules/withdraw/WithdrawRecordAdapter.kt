/*
 * Binds WithdrawRecord entries to rows by copying title, date, amount and operation into four text
 * views without any formatting, since the records arrive ready to show. The list is read by
 * reference, so its owner must call a notify method after changing it.
 */
package com.priroto.walkerpal.modules.withdraw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.core.ui.withdraw.WithdrawRecord
import com.priroto.walkerpal.R

class WithdrawRecordAdapter(val data: List<WithdrawRecord>) : RecyclerView.Adapter<WithdrawRecordAdapter.ViewHolder>() {

    /**
     * Each holder looks up its views once, and rebinds reuse them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById<View>(R.id.withdrawTitle) as TextView
        val dateView: TextView = itemView.findViewById<View>(R.id.date) as TextView
        val amountView: TextView = itemView.findViewById<View>(R.id.withdrawMoney) as TextView
        val operationView: TextView = itemView.findViewById<View>(R.id.operation) as TextView
    }

    /**
     * Every bind overwrites all four fields, so a reused row never keeps text from an earlier
     * record.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val withdrawRecord = data[position]
        holder.titleView.text = withdrawRecord.title
        holder.dateView.text = withdrawRecord.date
        holder.amountView.text = withdrawRecord.amount
        holder.operationView.text = withdrawRecord.operation
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(2131427473, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
