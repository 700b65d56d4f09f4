/*
 * Reports the outcome of the unregister request with a long toast on the given activity.
 */
package com.priroto.walkerpal.modules.me

import android.app.Activity
import android.widget.Toast
import app.walker.core.network.ApiCallback

/** The personal center's unregister: says whether the server deleted the account. */
class UnregisterCallback(private val activity: Activity, tag: String) : ApiCallback(tag) {
    override fun onSuccess(data: Any) {
        Toast.makeText(activity, "账号已注销", Toast.LENGTH_LONG).show()
    }

    override fun onError(error: String, errno: Int) {
        // The base error handling runs first, then the failure toast.
        super.onError(error, errno)
        Toast.makeText(activity, "注销失败，请稍后再试", Toast.LENGTH_LONG).show()
    }
}
