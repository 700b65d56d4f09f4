/*
 * Dispatches main-looper messages to a weakly held callback, so queued messages don't keep it
 * alive; once it has been collected, they are dropped.
 */
package app.walker.core.common

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/** A main-thread Handler that holds its callback (usually an activity) weakly. */
class WeakHandler(callback: Callback) : Handler(Looper.getMainLooper()) {
    private val callback = WeakReference(callback)

    interface Callback {
        fun handleMessage(msg: Message)
    }

    override fun handleMessage(msg: Message) {
        callback.get()?.handleMessage(msg)
    }
}
