/*
 * Applies the server's reply to a lucky draw ticket claim: the matching card in the fragment's
 * list is marked claimed and redrawn, the ticket count text is refreshed, and an alert may follow.
 * Errors go to the base callback first, then to a toast.
 */
package app.core.base.feature.luckydraw

import android.widget.TextView
import android.widget.Toast
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.R
import com.priroto.walkerpal.modules.luckydraw.LuckyDrawFragment
import lib.app.core.ad.FeatureFlags
import org.json.JSONObject

/** Marks the claimed ticket as taken and shows the user's new ticket count (and, for a ticket claimed through a video, the alert). */
class DoubleCardCallback(private val fragment: LuckyDrawFragment, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        val json = data as? JSONObject ?: return
        val cardId = json.optInt("card_id")
        val index = fragment.cards.indexOfFirst { it.id == cardId }
        // If no card has the returned id, only the count text is refreshed.
        if (index >= 0) {
            // Cards are immutable data, so the claimed card is replaced by a copy.
            fragment.cards[index] = fragment.cards[index].copy(isGet = 1)
            fragment.cardAdapter.notifyDataSetChanged()
        }
        fragment.findViewById<TextView?>(R.id.textViewUserCardCount)?.text = json.optInt("cards_number").toString() + "张奖券"
        if (FeatureFlags.adEnabled && fragment.view != null) LuckyDrawFragment.showAlert(fragment, "恭喜，获得1张奖券，中奖率大大提高", "好的")
    }

    override fun onError(error: String, errno: Int) {
        super.onError(error, errno)
        fragment.context?.let { Toast.makeText(it, error, Toast.LENGTH_SHORT).show() }
    }
}
