/*
 * Runs the step-race screen for race type 1 (the race3000 card) and type 2 (the race10000 card).
 * onCreate only wires the cards' buttons. Every onResume calls load, which reads today's steps
 * from StepCoinStore and sends them with checkSign. On a JSONObject reply, load fills each card
 * from the races array and shows any result object in a CompetitionResultAlert. signUp posts
 * doSign, takes the coin balance from the reply, shows the sign-up alert and calls load again.
 * contributions is the only state carried from the replies to the rules screen.
 */
package com.priroto.walkerpal.modules.goal

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.data.remote.model.goal.result.ReachResultInfo
import app.walker.core.common.ActivityIntent
import app.walker.core.common.UserSession
import app.walker.core.network.ApiCallback
import app.walker.core.network.ApiParams
import base.app.core.net.ApiService
import base.app.core.step.StepCoinStore
import com.google.gson.Gson
import com.priroto.walkerpal.BaseActivity
import com.priroto.walkerpal.R
import com.priroto.walkerpal.modules.goal.alert.CommonNoticeAlert
import com.priroto.walkerpal.modules.goal.alert.CompetitionApplySuccessAlert
import com.priroto.walkerpal.modules.goal.alert.CompetitionResultAlert
import org.json.JSONObject

/**
 * The step races (达标赛): tomorrow's 3000-step and 10000-step races with their entrants, pool and the
 * user's sign-up; sign-up, the rules and each race's records. Each visit syncs today's steps, by which
 * the server judges today's race, and shows a settled result the user has not seen.
 */
class ReachGoalActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(ActivityIntent(context, ReachGoalActivity::class.java))
        }
    }

    private val api = ApiParams.retrofit().create(ApiService::class.java)
    /** The coins each entrant adds to a race's pool, by race type, as the server last sent them. */
    private val contributions = mutableMapOf(1 to 3000, 2 to 10000)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reach_goal)
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<View>(R.id.rulesButton).setOnClickListener {
            startActivity(ActivityIntent(this, RaceRulesActivity::class.java)
                .putExtra("flag_3000_step", contributions[1]).putExtra("flag_10000_step", contributions[2]))
        }
        for (type in 1..2) {
            card(type).findViewById<TextView>(R.id.raceTitle).text = if (type == 1) "3000步达标赛" else "10000步达标赛"
            card(type).findViewById<View>(R.id.signUpButton).setOnClickListener { signUp(type) }
            card(type).findViewById<View>(R.id.recordsButton).setOnClickListener {
                startActivity(ActivityIntent(this, CompetitionResultActivity::class.java).putExtra("flag_type", type))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    /**
     * Any type other than 1 resolves to the 10000-step card.
     */
    private fun card(type: Int): View = findViewById(if (type == 1) R.id.race3000 else R.id.race10000)

    fun load() {
        val steps = StepCoinStore.todaySteps()
        findViewById<TextView>(R.id.stepsTextView).text = "今日步数：${steps}步"
        api.checkSign(UserSession.token, steps).enqueue(object : ApiCallback("checkSign") {
            override fun onSuccess(data: Any) {
                // A reply that is not a JSONObject is dropped without a notice.
                val json = data as? JSONObject ?: return
                val races = json.optJSONArray("races")
                // A missing races array loops zero times, so races!! runs only when the array
                // exists.
                for (i in 0 until (races?.length() ?: 0)) {
                    showRace(races!!.getJSONObject(i))
                }
                json.optJSONObject("result")?.let {
                    showResult(Gson().fromJson(it.toString(), ReachResultInfo::class.java))
                }
            }

            override fun onError(error: String, errno: Int) = showNotice(error)
        })
    }

    private fun showRace(race: JSONObject) {
        // optInt yields 0 for a missing key, so a race without a fee shows 免费报名, while fee 50
        // shows 报名费50金币.
        val type = race.optInt("type")
        val fee = race.optInt("fee")
        // A race without a contribution stores 0, and the rules screen then receives 0.
        contributions[type] = race.optInt("contribution")
        card(type).findViewById<TextView>(R.id.raceInfo).text =
            "${race.optInt("day")}期  已报名${race.optInt("people_count")}人  " + (if (fee == 0) "免费报名" else "报名费${fee}金币")
        card(type).findViewById<TextView>(R.id.racePool).text = "奖池 ${race.optInt("pool")}金币"
        // A signed race disables its button, so the card cannot start signUp a second time.
        val signed = race.optInt("signed") == 1
        card(type).findViewById<TextView>(R.id.signUpButton).apply {
            text = if (signed) "已报名" else "立即报名"
            isEnabled = !signed
        }
    }

    fun signUp(type: Int) {
        api.doSign(UserSession.token, type).enqueue(object : ApiCallback("doSign") {
            override fun onSuccess(data: Any) {
                val json = data as? JSONObject ?: return
                // Falls back to the current balance when the reply has no coins.
                UserSession.coins = json.optInt("coins", UserSession.coins)
                CompetitionApplySuccessAlert(
                    this@ReachGoalActivity, json.optString("day"), type,
                    json.optLong("start_time"), json.optLong("end_time"), json.optString("lottery_time")
                ).show()
                // Reloading refreshes the entrant count, the pool and the button state on the
                // cards.
                load()
            }

            override fun onError(error: String, errno: Int) = showNotice(error)
        })
    }

    private fun showResult(info: ReachResultInfo) {
        // Confirming calls signUp with the goal type that the alert passes back, which runs the
        // same flow as the card buttons.
        CompetitionResultAlert(this, info).apply {
            // 报名下一期
            confirmCallback = { _, goalType -> signUp(goalType) }
        }.show()
    }

    private fun showNotice(content: String) {
        // The notice is skipped once the activity is finishing, since a reply can arrive after the
        // user has left.
        if (!isFinishing) CommonNoticeAlert(this, content).show()
    }
}
