/*
 * Renders the personal-center rows followed by one extra row inflated from a separate layout,
 * which is why getItemCount is data.size + 1. Each data row takes its height, title, description,
 * optional avatar and two visibility toggles from its PersonalCenterItem. Only the extra row gets
 * a click listener, which forwards its position to listener. The ViewHolder looks views up by id
 * and keeps them nullable, so one holder class serves both layouts.
 */
package com.priroto.walkerpal.modules.me.view

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.walker.core.common.UserSession
import walk.app.core.common.ItemClickListener
import walk.app.core.common.RowClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication

class PersonalCenterAdapter(val data: List<PersonalCenterItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: ItemClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById returns null when an id is missing from the inflated layout, so these
         * fields are nullable and are used with ?. below.
         */
        val titleView: TextView? = itemView.findViewById(R.id.title)
        val iconView: ImageView? = itemView.findViewById(R.id.icon)
        val descView: TextView? = itemView.findViewById(R.id.desc)
        val badgeView: View? = itemView.findViewById(R.id.badge)
        val switchView: View? = itemView.findViewById(R.id.switchIcon)
    }

    // The extra row after the data items uses its own view type
    override fun getItemViewType(position: Int): Int {
        return if (position == data.size) {
            1
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutId = when (viewType) {
            0 -> {
                R.layout.item_personal_center
            }
            else -> {
                R.layout.item_personal_center_add
            }
        }
        val view =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).also {
            if (position == data.size) {
                it.itemView.setOnClickListener(RowClickListener(listener, position, it))
            } else {
                it.itemView.apply {
                    // Converts 69 or 65 dp to pixels with the application's display metrics and
                    // truncates the result; at density 3.0 that gives 207 or 195 px.
                    layoutParams.height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, if (data[position].bigIcon) {
                            69f
                        } else {
                            65f
                        }, WPApplication.context.resources.displayMetrics
                    ).toInt()
                }
                it.titleView?.text = data[position].title
                it.descView?.text = data[position].desc
                // avatarUrl only decides whether to load. The image itself comes from
                // UserSession's current avatar, and Glide caches both the source and the
                // transformed data on disk.
                if (data[position].avatarUrl != null) {
                    it.iconView?.let { img ->
                        Glide.with(img.context)
                            .load(UserSession.userInfo?.avatar)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(img)
                    }
                }
                it.badgeView?.visibility = if (data[position].showDivider) {
                    View.VISIBLE
                } else View.GONE
                it.switchView?.visibility = if (data[position].bigIcon) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }


    override fun getItemCount(): Int {
        // With the activity's four items this returns 5, and position 4 is the extra row.
        return data.size + 1
    }

}
