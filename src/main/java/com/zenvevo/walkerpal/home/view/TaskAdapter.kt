/*
 * Shows a fixed list of Task rows in a RecyclerView. Each row gets its title, description, coin
 * reward and a remotely loaded icon, plus a button whose background, label and coin visibility
 * follow the task's status. A tap on the button goes to the single listener set through
 * setOnItemClickListener, which gets only the row position, so the caller looks the task up in
 * data by that index.
 */
package com.zenvevo.walkerpal.home.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import com.priroto.walkerpal.modules.home.view.TaskStatus

import com.bumptech.glide.Glide
import com.priroto.walkerpal.R
import com.zenvevo.walkerpal.common.OnItemClickListener

class TaskAdapter(val data: List<Task>) : RecyclerView.Adapter<TaskAdapter.ViewHolder>() {
    /**
     * Null until setOnItemClickListener is called, so taps before that do nothing.
     */
    private var listener: OnItemClickListener? = null
    /**
     * Holds the row's views, looked up once for each inflated item_task layout.
     */
    class ViewHolder(itemView: View) :  RecyclerView.ViewHolder(itemView)  {
        val taskTitle: TextView = itemView.findViewById(R.id.taskTitle);
        val taskDesc: TextView = itemView.findViewById(R.id.taskDesc);
        val taskIcon: ImageView = itemView.findViewById(R.id.taskIcon);
        val taskCoins: TextView = itemView.findViewById(R.id.taskCoins);
        val coinIcon: ImageView = itemView.findViewById(R.id.coinIcon)
        val button: Button = itemView.findViewById(R.id.button);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_task, parent, false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // 绑定数据到ViewHolder的控件
        holder.apply {
            taskTitle.text = data[position].title
            taskDesc.text = data[position].desc
            taskCoins.text = "+${data[position].coinsCount}"
            // The lambda captures the position at bind time and is replaced each time the row is
            // rebound.
            button.setOnClickListener() {
                if (position != RecyclerView.NO_POSITION) listener?.onClick(position)
            }

            // Only NOT_STARTED, CAN_RECEIVE and COMPLETED restyle the button; COMPLETED also hides
            // the coin count and the coin icon.
            when (data[position].status) {
                TaskStatus.NOT_STARTED -> {
                    button.setBackgroundResource(R.drawable.shape_arc_rect_blue_20dp)
                    taskCoins.visibility = View.VISIBLE
                    coinIcon.visibility = View.VISIBLE
                    button.text = "去完成"
                }
                TaskStatus.CAN_RECEIVE -> {
                    button.setBackgroundResource(R.drawable.shape_arc_rect_orange)
                    taskCoins.visibility = View.VISIBLE
                    coinIcon.visibility = View.VISIBLE
                    button.text = "立即领取"
                }
                TaskStatus.COMPLETED ->  {
                    button.setBackgroundResource(R.drawable.shape_arc_rect_gray)
                    taskCoins.visibility = View.GONE
                    coinIcon.visibility = View.GONE
                    button.text = "已完成"
                }
                else -> {}
            }
            // Glide ties the load to the item's context and, for a recycled row, replaces any
            // earlier request on taskIcon.
            Glide.with(itemView.context)
                .load(data[position].imageUrl)
                .into(taskIcon);
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
