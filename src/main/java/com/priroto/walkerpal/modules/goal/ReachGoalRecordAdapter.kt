/*
 * Turns each ReachRecord in a shared list into a row showing its period, count, number of people,
 * a status label in a status color, and a coin value. The status code picks the label, the color
 * and what the coin field says. The init block starts an endlessly repeating scale animation that
 * feeds an AnimationUpdater holding this adapter, and the owning screen cancels it through
 * pulseAnimator.
 */
package com.priroto.walkerpal.modules.goal

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.remote.model.goal.ReachRecord
import com.priroto.walkerpal.R
import com.priroto.walkerpal.WPApplication

/**
 * The list is the caller's own instance; getItemCount and binding read it directly, so the caller
 * must notify after changing it.
 */
class ReachGoalRecordAdapter(
    context: Context, val records: MutableList<ReachRecord>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var animatedButtons = mutableSetOf<Button>()
    /**
     * Created in init and cancelled by the owning activity's onDestroy.
     */
    var pulseAnimator: ValueAnimator? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val record = this.records[position]
        // A day of 12 shows as "12期".
        viewHolder.dayNum.text = record.day.toString().plus("期")
        viewHolder.countTotal.text = record.count.toString()
        // A peopleCount of 35 shows as "35人".
        viewHolder.peopleTotal.text = StringBuilder().append(record.peopleCount).append('人').toString()

        // Codes 1 and 2 show a "- -" placeholder, 3 and 4 show record.coin, and 5 shows "0".
        val coinOrDesc = when (record.status) { // 未开始、进行中、结算中、已达标、未达标
            1 -> {
                viewHolder.recordStatus.setTextColor(
                    WPApplication.context.resources.getColor(2131034315)
                )
                viewHolder.recordStatus.text = "未开始"
                "- -"
            }
            2 -> {
                viewHolder.recordStatus.setTextColor(
                    WPApplication.context.resources.getColor(2131034316)
                )
                viewHolder.recordStatus.text = "进行中"
                "- -"
            }
            3 -> {
                viewHolder.recordStatus.setTextColor(
                    WPApplication.context.resources.getColor(2131034316)
                )
                viewHolder.recordStatus.text = "结算中"
                record.coin.toString()
            }
            4 -> {
                viewHolder.recordStatus.setTextColor(
                    WPApplication.context.resources.getColor(2131034314)
                )
                viewHolder.recordStatus.text = "已达标"
                record.coin.toString()
            }
            5 -> {
                viewHolder.recordStatus.setTextColor(WPApplication.context.resources.getColor(2131034313))
                viewHolder.recordStatus.text = "未达标"
                "0"
            }
            else -> return
        }
        viewHolder.myCoin.text = coinOrDesc
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // gives the row its layout params.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(2131427470, parent, false))
    }

    override fun getItemCount(): Int {
        return this.records.size
    }

    /**
     * Looks up each row's five views once, when the row is inflated, so binding does no
     * findViewById calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dayNum: TextView = itemView.findViewById(R.id.dayNum)
        val countTotal: TextView = itemView.findViewById(R.id.countTotal)
        val peopleTotal: TextView = itemView.findViewById(R.id.peopleTotal)
        val recordStatus: TextView = itemView.findViewById(R.id.recordStatus)
        val myCoin: TextView = itemView.findViewById(R.id.myCoin)
    }

    init {
        pulseAnimator?.cancel()
        this.animatedButtons.clear()
        // The scale goes from 1 to 1.1 over 800 ms and then back, a 1.6 s cycle that repeats
        // until the screen's onDestroy cancels it. It starts as soon as the adapter is built.
        this.pulseAnimator = ValueAnimator.ofFloat(1f, 1.1f)
        this.pulseAnimator?.apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 800
            // Every animation frame goes to an AnimationUpdater that holds this adapter.
            addUpdateListener(AnimationUpdater(this@ReachGoalRecordAdapter))
            start()
        }
    }
}
