/*
 * A contract through which a plug-in receives each activity result together with the activity it
 * arrived in.
 */
package com.renratia.tocacamera

import android.app.Activity
import android.content.Intent

/**
 * Receives the activity results of an ObservableActivity.
 */
interface ActivityObserver {
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
}
