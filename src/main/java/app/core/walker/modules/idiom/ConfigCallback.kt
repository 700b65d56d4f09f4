/*
 * Stores the server's max_level in IdiomFragment's shared maxLevel. A missing key keeps the
 * current value, and a reply that is not a JSON object changes nothing.
 */
package app.core.walker.modules.idiom

import app.walker.core.network.ApiCallback
import com.priroto.walkerpal.modules.idiom.IdiomFragment
import org.json.JSONObject

/** The idiom game's settings: the number of its levels. */
class ConfigCallback(tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        (data as? JSONObject)?.let { IdiomFragment.maxLevel = it.optInt("max_level", IdiomFragment.maxLevel) }
    }
}
