/*
 * Binds the sign-in days to cells that show the coins as +N and the day as its position plus one,
 * fading checked days to 40% opacity. A tap reports the cell's position to the listener set
 * through setOnItemClickListener.
 */
package com.zenvevo.walkerpal.home.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import base.app.main.home.model.checkin.CheckInInfo
import base.app.main.home.model.checkin.SignStatus
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.common.OnItemClickListener

/**
 * The 7-day sign-in row: one cell per day with its coins; a signed day is greyed. Given the row's
 * width, each cell takes a seventh of it.
 */
class SignInAdapter(val data: List<CheckInInfo>, private val recyclerViewWidth: Int = 0) :
    RecyclerView.Adapter<SignInAdapter.ViewHolder>() {
    private var listener: OnItemClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coins: TextView = itemView.findViewById(R.id.signInCoins)
        val day: TextView = itemView.findViewById(R.id.signInDay)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_sign_in, parent, false)
        // The default width of 0 keeps the layout's own cell width.
        if (recyclerViewWidth > 0) {
            // Integer division drops the remainder, so a 720 px row gives 102 px cells and leaves
            // 6 px.
            itemView.layoutParams.width = recyclerViewWidth / 7
        }
        return ViewHolder(itemView)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.coins.text = "+${data[position].coins}"
        holder.day.text = "第${position + 1}天"
        holder.itemView.alpha = if (data[position].status == SignStatus.CHECKED) 0.4f else 1f
        holder.itemView.setOnClickListener {
            // The position is the one captured when the cell was bound.
            listener?.onClick(position)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
