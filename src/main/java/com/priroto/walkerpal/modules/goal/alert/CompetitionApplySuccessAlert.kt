/*
 * Shows a confirmation after the user signs up for a step challenge, and the user can't cancel it.
 * It fills in a title from the period and challenge type, today's date, the start and end times
 * and the lottery text; both buttons only dismiss it.
 */
package com.priroto.walkerpal.modules.goal.alert

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert
import java.text.SimpleDateFormat
import java.util.Date

class CompetitionApplySuccessAlert(
    context: Context,
    val day: String,
    val type: Int,
    val startTime: Long,
    val endTime: Long,
    val lotteryTime: String
) : BaseAlert(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.competition_apply_success_alert)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

        //1: 3000步达标赛，2: 10000步达标赛
        when (type) {
            // Only types 1 and 2 set the title; any other value leaves titleDay with whatever the
            // layout defines.
            1 -> {
                findViewById<TextView>(R.id.titleDay).apply {
                    text = "${day}期3000步达标赛"
                }
            }
            2 -> {
                findViewById<TextView>(R.id.titleDay).apply {
                    text = "${day}期10000步达标赛"
                }
            }
        }

        //报名日期（今天）
        findViewById<TextView>(R.id.signUpTodayDesc).apply {
            // Uses the device clock and the default time zone, so the date shown is the user's
            // local today.
            text = "${SimpleDateFormat("MM月dd日").format(Date(System.currentTimeMillis()))}(今天)"
        }

        //开始时间，startTime 以秒为单位
        findViewById<TextView>(R.id.signUpBeginDesc).apply {
            // Seconds are multiplied by 1000 because Date expects milliseconds; passing
            // milliseconds here would yield a date far in the future.
            text = SimpleDateFormat("MM月dd日(HH:mm)").format(Date(startTime * 1000))
        }

        //结束时间，endTime 以秒为单位
        findViewById<TextView>(R.id.signUpEndDesc).apply {
            // End time follows the same seconds-to-milliseconds rule and format as the start time.
            text = SimpleDateFormat("MM月dd日(HH:mm)").format(Date(endTime * 1000))
        }

        findViewById<TextView>(R.id.lotteryDesc).apply {
            text = lotteryTime
        }

        findViewById<TextView>(R.id.successEnsureBtn).setOnClickListener {
            dismiss()
        }

        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }
    }
}
