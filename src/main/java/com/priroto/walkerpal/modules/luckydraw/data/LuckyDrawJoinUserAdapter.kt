/*
 * Binds each JoinUser in the given list to a row with the user's name and an avatar image loaded
 * by Glide.
 */
package com.priroto.walkerpal.modules.luckydraw.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.walker.core.modules.luckydraw.data.JoinUser
import com.bumptech.glide.Glide
import com.priroto.walkerpal.R

/** The avatars and names of users who joined the lucky draw. */
class LuckyDrawJoinUserAdapter(private val users: MutableList<JoinUser>) :
    RecyclerView.Adapter<LuckyDrawJoinUserAdapter.UserHolder>() {

    class UserHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.joinUserAvatar)
        val name: TextView = view.findViewById(R.id.joinUserName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder =
        UserHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lucky_draw_join_user, parent, false))

    override fun getItemCount(): Int = users.size

    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        holder.name.text = users[position].name
        // Glide.with(view) ties the load to the view's lifecycle. Loading into a recycled holder's
        // ImageView cancels that view's earlier request, so an old avatar does not land on a new
        // row.
        Glide.with(holder.avatar).load(users[position].avatar).into(holder.avatar)
    }
}
