/*
 * Singleton exposing d(message, tag), with the tag defaulting to "DebugLog".
 */
package com.zenvevo.walkerpal.common

object DebugLog {
    private const val TAG = "DebugLog"

    fun d(message: String, tag: String = TAG) {
    }
}
