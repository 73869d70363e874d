/*
 * Event types that carry activity results and permission answers over the event bus to subscribers
 * such as the permission step.
 */
package com.renratia.events

import android.content.Intent

object Events {
    class OnActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: Intent?)

    class OnRequestPermissionsResultEvent(
        val requestCode: Int,
        val permissions: Array<out String>,
        val grantResults: IntArray
    )
}
