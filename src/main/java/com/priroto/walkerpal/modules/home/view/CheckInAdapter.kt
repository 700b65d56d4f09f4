/*
 * Declares a RecyclerView adapter whose rows use the item_home_check_in_day layout and a view
 * holder that looks up no child views.
 */
package com.priroto.walkerpal.modules.home.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.priroto.walkerpal.R

// 该适配器没有数据源，各方法被调用时均抛出空指针异常
class CheckInAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps only the row view and caches none of its children.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_check_in_day, parent, false)
        throw NullPointerException()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        throw NullPointerException()
    }

    override fun getItemCount(): Int = throw NullPointerException()
}
