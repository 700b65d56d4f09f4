/*
 * initialize has an empty body, so calling it on any screen changes nothing.
 */
package shared.walker.core.base

import android.app.Activity

/**
 * Stand-in for the ad and analytics SDKs' set-up of a screen (the SDKs can't be reached here): their
 * stand-ins need none.
 */
object ActivityInitializer {
    fun initialize(activity: Activity) {}
}
