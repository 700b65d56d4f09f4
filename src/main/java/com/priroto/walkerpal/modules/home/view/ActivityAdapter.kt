/*
 * Shows HotspotItem entries as fixed-width cells with an animated icon and a title, and passes row
 * clicks to onItemClickListener through RowClickListener with the bound position. setSignState
 * relabels the first type-3 item and refreshes every row. onBindViewHolder then colours that item
 * from checkInState. Each bound icon is recorded in animatedIcons, which this class only adds to.
 */
package com.priroto.walkerpal.modules.home.view

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import base.app.main.home.model.HotspotItem
import walk.app.core.common.ItemClickListener
import walk.app.core.common.RowClickListener
import com.priroto.walkerpal.R

/**
 * Each bind restarts the icon animation and applies the check-in colour from checkInState, which
 * setSignState changes for the whole list.
 */
class ActivityAdapter(
    val activity: FragmentActivity,
    val items: MutableList<HotspotItem>
) : RecyclerView.Adapter<@JvmSuppressWildcards RecyclerView.ViewHolder>() {

    /**
     * The listener is read at bind time and passed into each RowClickListener, so a listener set
     * later reaches only rows bound after that.
     */
    var onItemClickListener: ItemClickListener? = null
    /**
     * This is the pixel width set on each cell at bind time, so a change reaches only rows bound
     * afterwards.
     */
    var itemWidth = 200
    /**
     * Expected values are 0, 1 and 2; any other value leaves the check-in title in the default
     * colour.
     */
    private var checkInState = 0 // 默认状态为 0，表示“立即签到”
    val animatedIcons = mutableSetOf<ImageView>() // 记录需要播放动画的图标

    /**
     * For example, state 1 relabels the first type-3 item and rebinds all rows. If no item has
     * type 3, nothing is refreshed, so the new colour waits for the next bind.
     */
    fun setSignState(state: Int) {
        checkInState = state
        // 根据状态更新签到项的文本
        val checkInText = when (state) {
            0 -> "立即签到"
            1 -> "签到翻倍"
            2 -> "已签到"
            else -> ""
        }
        for (i in items.indices) {
            if (items[i].type == 3) { // type 3 对应签到
                items[i].text = checkInText
                notifyDataSetChanged() // 刷新整个列表
                break
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.activityIcon)
        val title: TextView = itemView.findViewById(R.id.activityTitle)
        val container: ConstraintLayout = itemView.findViewById(R.id.cellContainer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recommended_activity, parent, false)
        return ViewHolder(view)
    }

    /**
     * The icon resource must be an animation-list, because its drawable is cast to
     * AnimationDrawable and restarted on every bind. Resetting the title colour before the type-3
     * check stops a recycled cell from keeping the check-in colour.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val item = items[position]

        // 设置文字
        viewHolder.title.text = item.text

        // 设置固定宽度
        viewHolder.container.layoutParams.width = itemWidth

        // 设置点击事件
        viewHolder.itemView.setOnClickListener(RowClickListener(onItemClickListener, position, viewHolder))

        // 始终播放 PNG 动画（根据 HotspotItem 的 iconRes 字段）
        viewHolder.icon.setImageResource(item.iconRes)
        (viewHolder.icon.drawable as AnimationDrawable).start()

        // 重置文本颜色为默认值
        viewHolder.title.setTextColor(activity.resources.getColor(R.color.color_home_activity_item))

        // 特殊处理签到项的文本颜色
        if (item.type == 3) { // type 为 3 对应签到
            when (checkInState) {
                0 -> viewHolder.title.setTextColor(activity.resources.getColor(R.color.color_check_in_available))
                1, 2 -> viewHolder.title.setTextColor(activity.resources.getColor(R.color.color_home_activity_item))
            }
        }

        // 记录需要播放动画的图标
        if (!animatedIcons.contains(viewHolder.icon)) {
            animatedIcons.add(viewHolder.icon)
        }
    }

    override fun getItemCount(): Int = items.size
}
