/*
 * Shows the result of a finished step challenge period in a dialog the user can't cancel. It picks
 * a sad or happy face and a message by whether the goal was reached, and shows the reach count and
 * prize pool. The confirm button's label and action depend on signUpNextStatus. The caller assigns
 * confirmCallback and closeCallback before the user taps. The close icon fires closeCallback,
 * while the confirm button fires confirmCallback only when signing up for the next period is
 * offered.
 */
package com.priroto.walkerpal.modules.goal.alert

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.data.remote.model.goal.result.ReachResultInfo
import com.priroto.walkerpal.R
import com.priroto.walkerpal.common.view.BaseAlert

class CompetitionResultAlert(
    context: Context,
    val reachResultInfo: ReachResultInfo
) : BaseAlert(context) {

    var confirmCallback: ((Int, Int) -> Unit)? = null
    var closeCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.competition_result_alert)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)

        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            closeCallback?.invoke()
            dismiss()
        }

        // Only a reached value of 0 counts as missed; any other value takes the success branch and
        // shows the reward.
        if (reachResultInfo.reached == 0) { //未达标
            findViewById<ImageView>(R.id.competitionResultFace).setImageResource(R.drawable.form_sad)
            // In both branches, goal types other than 1 or 2 leave the text as the layout sets it.
            when (reachResultInfo.goalType) {
                1 -> {
                    findViewById<TextView>(R.id.competitionResultText).apply {
                        text = "很遗憾\n${reachResultInfo.day}期3000步达标赛未达标"
                    }
                }
                2 -> {
                    findViewById<TextView>(R.id.competitionResultText).apply {
                        text = "很遗憾\n${reachResultInfo.day}期10000步达标赛未达标"
                    }
                }
            }
        } else { //达标
            findViewById<ImageView>(R.id.competitionResultFace).setImageResource(R.drawable.form_happy)
            when (reachResultInfo.goalType) {
                1 -> {
                    findViewById<TextView>(R.id.competitionResultText).apply {
                        text = "恭喜您\n${reachResultInfo.day}期3000步达标赛已达标\n${reachResultInfo.reward}奖励金已发放到账户"
                    }
                }
                2 -> {
                    findViewById<TextView>(R.id.competitionResultText).apply {
                        text = "恭喜您\n${reachResultInfo.day}期10000步达标赛已达标\n${reachResultInfo.reward}奖励金已发放到账户"
                    }
                }
            }
        }

        //0则按钮文字为“报名下一期”，否则为“好的”。
        if (reachResultInfo.signUpNextStatus == 0) {
            findViewById<TextView>(R.id.successEnsureBtn).text = "报名下一期"
        } else {
            findViewById<TextView>(R.id.successEnsureBtn).text = "好的"
        }

        //赛事描述
        val totalPoolWan =
            if (reachResultInfo.totalPool > 1000000) "${reachResultInfo.totalPool / 10000}万" else reachResultInfo.totalPool.toString()
        // Pools strictly above 1000000 are divided by 10000 and suffixed 万; exactly 1000000 still
        // prints as plain digits.
        findViewById<TextView>(R.id.competitionResultDesc).apply {
            text = "达标人数：${reachResultInfo.reachCount}人\n总奖池：$totalPoolWan"
        }

        findViewById<TextView>(R.id.successEnsureBtn).setOnClickListener {
            if (reachResultInfo.signUpNextStatus == 0) {
                // Runs only when the label reads 报名下一期, passing periodId and goalType;
                // closeCallback is never fired from this button, and with any other status it only
                // dismisses.
                confirmCallback?.invoke(reachResultInfo.periodId, reachResultInfo.goalType)
            }
            dismiss()
        }
    }
}
