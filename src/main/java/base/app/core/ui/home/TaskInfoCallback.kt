/*
 * Scans the task list reply for task 15 and asks, through ShowRedEvent, for the red packet to be
 * shown.
 */
package base.app.core.ui.home

import app.walker.core.network.ApiCallback
import base.app.core.step.ShowRedEvent
import com.priroto.walkerpal.modules.home.HomeFragment
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

/** The task list after a login from the home page: while the new user's red packet (task 15) is open, it shows. */
class TaskInfoCallback(private val fragment: HomeFragment, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        val tasks = data as? JSONArray ?: return
        for (i in 0 until tasks.length()) {
            val task = tasks.getJSONObject(i)
            // Any status other than 2 posts the event, but only while the fragment is added;
            // getJSONObject throws JSONException on an entry that is not an object.
            if (task.optInt("id") == 15 && task.optInt("status") != 2 && fragment.isAdded) EventBus.getDefault().post(ShowRedEvent(true))
        }
    }
}
