/*
 * Checks and requests a fixed set of runtime permissions through missing(), which keeps those not
 * yet granted, so request only ever asks for what is lacking.
 */
package app.walker.core.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.priroto.walkerpal.WPApplication

/** The runtime permissions the app asks for at start: phone state, storage and location. */
object PermissionHelper {
    private const val REQUEST_CODE = 1002

    private val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    fun hasPermissions(activity: Activity): Boolean = missing(activity).isEmpty()

    /** Asks the screen in front for the permissions it lacks (the answer needs no handling). */
    fun request() {
        // Without a current activity nothing is requested.
        val activity = WPApplication.currentActivity ?: return
        val missing = missing(activity)
        // Skipped when all are granted, so repeated calls raise no prompt.
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE)
    }

    /**
     * e.g. with only fine location denied, this returns a one-element array.
     */
    private fun missing(activity: Activity): Array<String> = permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }.toTypedArray()
}
