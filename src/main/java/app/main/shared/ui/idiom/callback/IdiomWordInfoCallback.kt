/*
 * Fills the meaning text view of an idiom meaning dialog from the server reply, or with a fixed
 * no-meaning text after an error.
 */
package app.main.shared.ui.idiom.callback

import android.widget.TextView
import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.R
import com.priroto.walkerpal.modules.idiom.alert.IdiomMeansAlert
import org.json.JSONObject

/** Shows the idiom's meaning in the meaning dialog. */
class IdiomWordInfoCallback(private val alert: IdiomMeansAlert, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        // A reply that is not a JSON object sets the text to null, which clears it.
        alert.findViewById<TextView>(R.id.idiomMeaning)?.text = (data as? JSONObject)?.optString("meaning")
    }

    override fun onError(error: String, errno: Int) {
        super.onError(error, errno)
        alert.findViewById<TextView>(R.id.idiomMeaning)?.text = "暂无释义"
    }
}
