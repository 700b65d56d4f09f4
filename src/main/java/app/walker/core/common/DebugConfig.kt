/*
 * Passes messages to Log.d only while isDebug is true; otherwise they are dropped.
 */
package app.walker.core.common

import android.util.Log

/** Debug logging, switched on the about screen (MMKV_KEY_SHOW_DEBUG) and read at start. */
object DebugConfig {
    var isDebug = false

    fun log(tag: String, msg: String) {
        if (isDebug) Log.d(tag, msg)
    }
}
