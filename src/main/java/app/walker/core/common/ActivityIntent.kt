/*
 * Explicit intent that, when the target activity is already in the task, clears the activities
 * above it and delivers to the existing instance.
 */
package app.walker.core.common

import android.content.Context
import android.content.Intent

class ActivityIntent(context: Context, cls: Class<*>) : Intent(context, cls) {
    init {
        this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        this.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
}
