/*
 * track sends one Umeng event with its label, and sends nothing when context is null.
 */
package walk.app.core.common

import android.content.Context
import com.umeng.analytics.MobclickAgent

/** Analytics events, sent through Umeng. */
object EventTracker {
    fun track(context: Context?, eventId: String, label: String) {
        context?.let { MobclickAgent.onEvent(it, eventId, label) }
    }
}
