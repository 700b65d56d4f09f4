/*
 * Shows withdrawal amounts as fixed-size cells, three to a row, each showing the money value and
 * its price in coins, which is the money times the session rate. Items that cannot be cashed get a
 * different text colour. Selection picks one of two backgrounds for the cell and one of two for
 * the newer-only label. Taps go out through a RowClickListener built with the current listener and
 * position. The adapter never changes selection itself, so callers must update the items and
 * notify it.
 */
package com.priroto.walkerpal.modules.withdraw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.core.ui.withdraw.WithdrawItem
import app.walker.core.common.UserSession
import walk.app.core.common.ItemClickListener
import walk.app.core.common.RowClickListener
import com.priroto.walkerpal.WPApplication
import com.welsatro.ad.R
import java.math.BigDecimal

class WithdrawAdapter(
    val data: List<WithdrawItem>,
    val recyclerViewWidth: Int
) : RecyclerView.Adapter<WithdrawAdapter.ViewHolder>() {

    /**
     * This is read at bind time, so set it before the list binds; cells that are already bound
     * keep the value passed at their last bind.
     */
    var onItemClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(2131427472, parent, false)
        // Three items per row; the height follows the width at a fixed ratio
        val contentWidth = recyclerViewWidth / 3
        // Example: a 900-pixel list gives cells 300 wide and 231 high; integer division drops any
        // remainder, so three cells can fall up to 2 pixels short of the full width.
        val contentHeight = (contentWidth * 0.77).toInt()
        // These fixed pixel params replace the inflated view's own layout params.
        view.layoutParams = RelativeLayout.LayoutParams(contentWidth, contentHeight)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.moneyView.text = "${item.money}元"
        // The product comes from BigDecimal.toString, so the scale of money carries into the shown
        // price.
        holder.coinsView.text = StringBuilder("售价：")
            .append(item.money.multiply(BigDecimal(UserSession.rate)))
            .append("金币")
            .toString()
        // Both text views follow the same canCash colour rule.
        holder.moneyView.setTextColor(
            WPApplication.context.resources.getColor(
                if (item.canCash) R.color.black else 2131034206
            )
        )
        holder.coinsView.setTextColor(
            WPApplication.context.resources.getColor(
                if (item.canCash) R.color.black else 2131034206
            )
        )
        // Both branches set the label's visibility because holders are reused; without that, a
        // recycled cell could keep the label from an earlier newer-only item.
        if (item.isSelected) {
            holder.contentView.setBackgroundResource(2131166071)
            if (!item.isNewerOnly) {
                holder.newerOnlyLabel.visibility = View.GONE
            } else {
                holder.newerOnlyLabel.setBackgroundResource(2131166075)
                holder.newerOnlyLabel.visibility = View.VISIBLE
            }
        } else {
            holder.contentView.setBackgroundResource(2131166072)
            if (!item.isNewerOnly) {
                holder.newerOnlyLabel.visibility = View.GONE
            } else {
                holder.newerOnlyLabel.setBackgroundResource(2131166076)
                holder.newerOnlyLabel.visibility = View.VISIBLE
            }
        }
        // A new listener is made on each bind and captures this position; if items move without a
        // rebind, clicks report the old position.
        holder.contentView.setOnClickListener(RowClickListener(onItemClickListener, position, holder))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentView: View = itemView.findViewById(R.id.contentView)
        val newerOnlyLabel: TextView = itemView.findViewById(R.id.newerOnlyLabel)
        val coinsView: TextView = itemView.findViewById(R.id.coins)
        val moneyView: TextView = itemView.findViewById(R.id.currentMoneyTextView)
    }
}
