/*
 * Gives the game a static save entry that runs the save on an IO coroutine, plus two logging
 * helpers for the camera code.
 */
package com.renratia.tocacamera

import android.util.Log

import com.unity3d.player.UnityPlayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Entries that the game calls.
 */
object TocaCameraNativeBridge {
    // Set by a test client: callbacks then go over the event bus instead of to the game object
    @JvmField
    var testclient = false

    @JvmStatic
    fun SaveImageToCameraRoll(pngData: ByteArray, albumName: String) {
        // Read on the calling thread, so the save uses the activity that was current when the game
        // called.
        val activity = UnityPlayer.currentActivity
        // A new scope is made for each call and never cancelled here; the call returns at once,
        // and the outcome arrives later as a camera callback.
        CoroutineScope(Dispatchers.IO).launch {
            saveImageToCameraRoll(activity, pngData, albumName)
        }
    }
}

fun cameraLogDebug(tag: String, msg: String) {
    Log.d(tag, msg)
}

fun cameraLogException(tag: String, msg: String, e: Exception) {
    Log.e(tag, msg, e)
}
