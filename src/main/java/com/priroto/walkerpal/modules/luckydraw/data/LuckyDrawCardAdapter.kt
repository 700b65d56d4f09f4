/*
 * Binds each LuckyDrawCard in the given list to a row showing its time and a state text. The state
 * is chosen in order: claimed first, then claimable by watching a video, and otherwise needing
 * sign-up. Only an unclaimed card with status 1 passes taps on to itemClickListener.
 */
package com.priroto.walkerpal.modules.luckydraw.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.base.feature.luckydraw.model.LuckyDrawCard
import com.priroto.walkerpal.R
import walk.app.core.common.ItemClickListener

/** The round's tickets; a tap on one that can be claimed goes to itemClickListener. */
class LuckyDrawCardAdapter(private val cards: MutableList<LuckyDrawCard>) :
    RecyclerView.Adapter<LuckyDrawCardAdapter.CardHolder>() {

    var itemClickListener: ItemClickListener? = null

    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.cardTime)
        val state: TextView = view.findViewById(R.id.cardState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder =
        CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lucky_draw_card, parent, false))

    /**
     * The count follows the shared list, so a caller that changes the list must notify the
     * adapter.
     */
    override fun getItemCount(): Int = cards.size

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val card = cards[position]
        holder.time.text = card.time
        holder.state.text = when {
            card.isGet == 1 -> "已领取"
            card.status == 1 -> "看视频领取"
            else -> "报名后领取"
        }
        holder.itemView.setOnClickListener {
            // The position is read at tap time, so it is NO_POSITION (-1) if the row is no longer
            // bound.
            if (card.isGet == 0 && card.status == 1) itemClickListener?.onItemClick(holder.adapterPosition, holder.itemView)
        }
    }
}
