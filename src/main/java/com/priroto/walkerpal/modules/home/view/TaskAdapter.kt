/*
 * Binds TaskItem rows with a title, description, coin reward, group icon and an action button. The
 * button's background, label and coin visibility follow task.state and, within some states,
 * task.group. One ValueAnimator, started in init, runs between scale 1.0 and 1.1 and feeds each
 * frame to a PulseUpdateListener that is given this adapter. Binding decides which buttons sit in
 * pulsingButtons: the row's button is removed first and re-added only in pulsing cases. Row clicks
 * reach onItemClickListener through RowClickListener with the bound position.
 */
package com.priroto.walkerpal.modules.home.view

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.app.main.home.model.TaskItem
import walk.app.core.common.ItemClickListener
import walk.app.core.common.RowClickListener
import com.priroto.walkerpal.R

class TaskAdapter(val tasks: MutableList<TaskItem>) : RecyclerView.Adapter<@JvmSuppressWildcards RecyclerView.ViewHolder>() {

    var onItemClickListener: ItemClickListener? = null
    /**
     * This set is filled only by onBindViewHolder; a recycled button stays in it until its holder
     * is bound again.
     */
    val pulsingButtons = mutableSetOf<Button>()
    var pulseAnimator: ValueAnimator? = null

    init {
        // 启动按钮的脉冲缩放动画
        pulseAnimator?.cancel()
        pulsingButtons.clear()
        // With REVERSE mode and an 800 ms duration, the value climbs from 1.0 to 1.1 in 800 ms and
        // falls back in another 800 ms. That gives a 1600 ms cycle that repeats indefinitely.
        pulseAnimator = ValueAnimator.ofFloat(1.0f, 1.1f)
        pulseAnimator?.repeatCount = ValueAnimator.INFINITE
        pulseAnimator?.repeatMode = ValueAnimator.REVERSE
        pulseAnimator?.duration = 800L
        // The animator starts before any row is bound, so its first updates see an empty
        // pulsingButtons.
        pulseAnimator?.addUpdateListener(PulseUpdateListener(this))
        pulseAnimator?.start()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.taskIcon)
        val title: TextView = itemView.findViewById(R.id.taskTitle)
        val desc: TextView = itemView.findViewById(R.id.taskDesc)
        val coins: TextView = itemView.findViewById(R.id.taskCoins)
        val coinIcon: ImageView = itemView.findViewById(R.id.coinIcon)
        val button: Button = itemView.findViewById(R.id.button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_task_today, parent, false)
        return ViewHolder(view)
    }

    /**
     * Buttons pulse in two cases: state CAN_RECEIVE, and state NOT_ENOUGH with group
     * WALK_ONE_THOUSAND_STEPS, NO_NEED_RICH_AD, HAVE_FUN_ENHANCE_FUN or MY_STEPS. Removing the
     * button before the state switch stops a recycled button from pulsing for a row that no longer
     * qualifies.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val task = tasks[position]

        // 设置文字
        viewHolder.title.text = task.title
        viewHolder.desc.text = task.desc
        // For coins 50 this shows +50; the NOT_ENOUGH branch may overwrite it below.
        viewHolder.coins.text = "+${task.coins}"

        // 设置点击事件
        viewHolder.itemView.setOnClickListener(
            RowClickListener(onItemClickListener, position, viewHolder))


        // 清除旧按钮的动画
        pulsingButtons.remove(viewHolder.button)

        // 根据 TaskStatus 设置按钮样式和内容
        when (task.state) {
            // In each branch, a null or blank buttonText, including one of only spaces, falls back
            // to that branch's default label.
            TaskStatus.NOT_STARTED -> {
                viewHolder.button.setBackgroundResource(R.drawable.selector_task_button_go)
                viewHolder.coins.visibility = View.VISIBLE
                viewHolder.coinIcon.visibility = View.VISIBLE
                viewHolder.button.text = if (task.buttonText.isNullOrBlank()) "去完成" else task.buttonText
            }
            TaskStatus.CAN_RECEIVE -> {
                viewHolder.button.setBackgroundResource(R.drawable.selector_task_button_start)
                viewHolder.coins.visibility = View.VISIBLE
                viewHolder.coinIcon.visibility = View.VISIBLE
                viewHolder.button.text = when (task.group) {
                    TaskType.CLICK_AD -> if (task.buttonText.isNullOrBlank()) "立即闯关" else task.buttonText
                    else -> if (task.buttonText.isNullOrBlank()) "立即领取" else task.buttonText
                }
                // 添加到脉冲动画集合
                pulsingButtons.add(viewHolder.button)
            }
            // COMPLETED and WAIT_COMPLETE share a background but differ in whether the coin reward
            // is shown.
            TaskStatus.COMPLETED -> {
                viewHolder.button.setBackgroundResource(R.drawable.selector_task_button_not_start)
                viewHolder.coins.visibility = View.GONE
                viewHolder.coinIcon.visibility = View.GONE
                viewHolder.button.text = if (task.buttonText.isNullOrBlank()) "已完成" else task.buttonText
            }
            TaskStatus.WAIT_COMPLETE -> {
                viewHolder.button.setBackgroundResource(R.drawable.selector_task_button_not_start)
                viewHolder.coins.visibility = View.VISIBLE
                viewHolder.coinIcon.visibility = View.VISIBLE
                viewHolder.button.text = if (task.buttonText.isNullOrBlank()) "待完成" else task.buttonText
            }
            TaskStatus.OTHER -> {
                // READ_ARTICLE and every group except DAILY_TIP fall back to the same default
                // label.
                viewHolder.button.text = when (task.group) {
                    TaskType.READ_ARTICLE -> if (task.buttonText.isNullOrBlank()) "入口" else task.buttonText
                    TaskType.DAILY_TIP -> if (task.buttonText.isNullOrBlank()) "立即阅读" else task.buttonText
                    else -> if (task.buttonText.isNullOrBlank()) "入口" else task.buttonText
                }
                viewHolder.button.setBackgroundResource(R.drawable.selector_task_button_start)
                viewHolder.coins.visibility = View.GONE
                viewHolder.coinIcon.visibility = View.GONE
            }
            // 未设置按钮文字时，步数任务显示“立即领取”且 coins 文字为 +3000
            TaskStatus.NOT_ENOUGH -> {
                // For example, group MY_STEPS with a blank buttonText and coins 100 ends with
                // +3000 in place of +100. With a non-blank buttonText, the earlier +100 stays.
                if (task.buttonText.isNullOrBlank()) {
                    if (task.group == TaskType.MY_STEPS) {
                        viewHolder.button.text = "立即领取"
                        viewHolder.coins.text = "+3000"
                    } else {
                        viewHolder.button.text = "去完成"
                    }
                } else {
                    viewHolder.button.text = task.buttonText
                }

                // 设置按钮背景，以及coins文字和coinIcon的显示与隐藏
                viewHolder.coins.visibility = View.VISIBLE
                viewHolder.coinIcon.visibility = View.VISIBLE
                // Groups outside the four named here get no background call in this state, so the
                // button keeps whatever background its recycled view last had.
                when (task.group) {
                    TaskType.WALK_ONE_THOUSAND_STEPS, TaskType.NO_NEED_RICH_AD, TaskType.HAVE_FUN_ENHANCE_FUN -> {
                        viewHolder.coins.visibility = View.GONE
                        viewHolder.coinIcon.visibility = View.GONE
                        viewHolder.button.setBackgroundResource(R.drawable.selector_task_button_start)
                        pulsingButtons.add(viewHolder.button)
                    }
                    TaskType.MY_STEPS -> {
                        viewHolder.button.setBackgroundResource(R.drawable.selector_task_button_start)
                        pulsingButtons.add(viewHolder.button)
                    }
                    else -> {}
                }
            }
        }

        // 设置图标
        viewHolder.icon.setImageResource(task.group.iconRes)
    }

    override fun getItemCount(): Int = tasks.size
}
