/*
 * Writes a message to the Android log under the given tag, at debug or error level.
 */
package com.renratia

import android.util.Log

object Logging {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun logError(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
