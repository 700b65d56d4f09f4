/*
 * Shows the competition rules as one block of text. Two reward values from the intent extras, 3000
 * and 10000 by default, are written into the prize formulas. The toolbar's navigation button
 * closes the screen.
 */
package com.priroto.walkerpal.modules.goal

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.priroto.walkerpal.BaseActivity

class RaceRulesActivity : BaseActivity() {

    /**
     * These hold the values from the extras. They are printed after the sign-up-count multiplier
     * in each goal's prize formula, not used as step counts.
     */
    private var step3000 = 0
    private var step10000 = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427364)

        // The defaults apply when the caller leaves an extra out.
        this.step3000 = this.intent.getIntExtra("flag_3000_step", 3000)
        this.step10000 = this.intent.getIntExtra("flag_10000_step", 10000)

        val toolbar = this.findViewById<Toolbar>(com.priroto.walkerpal.R.id.toolbar)
        this.setSupportActionBar(toolbar)
        // Hides the action bar's default title so only the layout's own views show.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            this.finish()
        }

        // run returns its last expression, this, so sb is the filled StringBuilder and not Unit.
        val sb = StringBuilder().run {
            append("一、比赛规则\n").append("第一步：有多达标赛可供选择，可同时参加多个，包括3000步(免费报名）和10000步的打卡活动，此打卡只计算用户走的步数；\n")
            append("(1) 3000步：红包总额=报名人数x").append(this@RaceRulesActivity.step3000).append("金币\n")
            append("(2) 10000步：红包总额=报名人数x").append(this@RaceRulesActivity.step10000).append("金币\n")
            append("第二步：次日00:00-23:59（北京时间)完成目标步数，回到活动首页同步数据提交成绩；\n")
            append("第三步：报名人数越多，红包金额越大，活动结束后，打卡成功用户平分奖金池金币。\n")
            append("二、公平竞赛，严打作弊\n")
            append("1. 每场比赛的判定结果，由平台根据比赛结束前(当期比赛最后一日的23:59:59)，服务器后台获取的用户步数来判定。步数在用户进入活动页面时获取，该步数会显示在当期比赛详情页；\n")
            append("2. 步数达标赛提倡公平竞赛，凡是被平台算法判定为作弊行为的用户将取消所在场次的比赛资格；\n")
            append("3. 被平台判定为作弊行为的用户处罚规则：第一次封号3天、第二次封号7天、第三次永久封号。\n")
            append("三、注意事项\n")
            append("1. 同一账号只记录最后同步设备的步数，请勿使用不同设备来回切换，否则可能导致无法准确记步；\n")
            append("2. 用户报名成功即表示对平台的判定结果表示认可，不再对该结果进行任何形式抗辩；\n")
            append("3. 步数达标赛奖金将于比赛结束后一个工作日内发放到用户账户中，请在活动页面相应达标赛“参赛记录”中查看。\n")
            append("4. 请务必在每天24点前进入达标赛页面同步最终步数。\n")
            append("\n")
            append("本活动最终解释权归走路赚钱花APP所有。\n")
            this
        }
        this.findViewById<TextView>(com.priroto.walkerpal.R.id.textView).text = sb.toString()
    }
}
