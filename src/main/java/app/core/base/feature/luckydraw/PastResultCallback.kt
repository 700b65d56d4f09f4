/*
 * Builds the text of the past-results alert from the server's JSON and always shows it, whatever
 * the reply holds.
 */
package app.core.base.feature.luckydraw

import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.luckydraw.LuckyDrawFragment
import org.json.JSONObject

/** Shows the winners of the last drawn round, or that no round has been drawn yet. */
class PastResultCallback(private val fragment: LuckyDrawFragment, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        val json = data as? JSONObject
        val winners = json?.optJSONArray("winners")
        val text = StringBuilder()
        // A reply that is not a JSON object, a missing winners array or a missing id all give the
        // fixed no-result text instead.
        if (json == null || winners == null || !json.has("id")) {
            text.append("暂无往期开奖结果")
        } else {
            text.append("第").append(json.optInt("id")).append("期开奖结果\n").append(json.optString("lottery_time"))
            // An empty winners array adds a no-entrants line; otherwise each winner adds one line
            // with name and coins.
            if (winners.length() == 0) text.append("\n本期无人参加")
            for (i in 0 until winners.length()) {
                val winner = winners.getJSONObject(i)
                text.append('\n').append(winner.optString("name")).append(" 获得").append(winner.optInt("coin")).append("金币")
            }
        }
        LuckyDrawFragment.showAlert(fragment, text.toString(), "好的")
    }
}
