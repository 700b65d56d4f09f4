/*
 * Shows the profile rows as a list and adds one extra logout row after them. getItemViewType marks
 * that extra position as BUTTON, and onCreateViewHolder inflates a different layout for it.
 * onBindViewHolder either wires the logout row's tap to the listener or fills a profile row's
 * text, avatar, height and separators. ViewHolder looks up every view by id in both layouts, so
 * views a layout lacks are null and each bind step skips them.
 */
package com.zenvevo.walkerpal.me.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import com.priroto.walkerpal.modules.me.view.PersonalCenterItem

import com.bumptech.glide.Glide
import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication
import com.zenvevo.walkerpal.common.CommonUtils
import com.zenvevo.walkerpal.common.OnItemClickListener

class PersonalCenterAdapter(val data: List<PersonalCenterItem>) : RecyclerView.Adapter<PersonalCenterAdapter.ViewHolder>() {
    private var listener: OnItemClickListener? = null

    override fun getItemViewType(position: Int): Int {
        // Positions run from 0 to data.size, so with 4 items, positions 0-3 are profile rows and
        // position 4 is the logout button.
        return if (position == data.size) {
            PersonalCenterItemViewType.BUTTON.ordinal
        } else {
            PersonalCenterItemViewType.CUSTOM.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutId = if (viewType == PersonalCenterItemViewType.CUSTOM.ordinal) {
            R.layout.item_personal_center
        } else {
            R.layout.item_personal_center_logout
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    /**
     * The extra 1 is the logout row, which has no entry in data.
     */
    override fun getItemCount() = data.size + 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == data.size) {
            holder.itemView.setOnClickListener {
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onClick(position)
                }
            }
        } else {
            // Height is set on every bind because a recycled view may come from a row of the other
            // height.
            holder.itemView.layoutParams.apply {
                height = if (data[position].bigIcon) {
                    CommonUtils.dp2px(WPApplication.context, 69f).toInt()
                } else {
                    CommonUtils.dp2px(WPApplication.context, 65f).toInt()
                }
            }
            holder.title?.apply {
                text = data[position].title
            }
            holder.desc?.apply {
                text = data[position].desc
            }
            // avatarUrl only decides whether an image is loaded; the image itself comes from the
            // current user's avatar.
            if (data[position].avatarUrl != null) {
                holder.icon?.apply {
                    Glide.with(context)
                        .load(CommonUtils.user?.avatar)
                        .into(this)
                }
            }
            holder.line?.apply {
                visibility = if (data[position].showDivider) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            holder.division?.apply {
                visibility = if (data[position].bigIcon) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * findViewById returns null for ids absent from the inflated layout, which is why these fields
     * are nullable.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title : TextView? = itemView.findViewById(R.id.title)
        val icon : ImageView? = itemView.findViewById(R.id.icon)
        val desc : TextView? = itemView.findViewById(R.id.desc)
        val line : View? = itemView.findViewById(R.id.bottomLine)
        val division : View? = itemView.findViewById(R.id.bottomDivision)
    }
}
