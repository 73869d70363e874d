/*
 * Routes camera results either to the Unity game object or, when TocaCameraNativeBridge.testclient
 * is set, onto the default EventBus. Each callback type maps to its own method name on the same
 * game object and is sent as its JSON text.
 */
package com.renratia.tocacamera

import com.unity3d.player.UnityPlayer

import org.greenrobot.eventbus.EventBus

/**
 * Name of the Unity game object that receives all three messages; the constants below are method
 * names on it.
 */
private const val GAME_OBJECT = "TocaCameraNative"
private const val GAME_OBJECT_SAVE_CALLBACK = "DidSaveImageToCameraRollCallback"
private const val GAME_OBJECT_LOAD_CALLBACK = "DidLoadImageFromCameraRollCallback"
private const val GAME_OBJECT_PREPARED_CALLBACK = "AndroidDidPrepareImageForScalingCallback"

// Sends the callback to the Unity game object, or over the event bus for the test client
fun sendCameraCallback(callback: Callback) {
    // For the test client, load and prepared results are posted sticky, so a subscriber that
    // registers later still receives the latest one, while save results reach only current
    // subscribers.
    if (TocaCameraNativeBridge.testclient) {
        if (callback is LoadCallback) {
            EventBus.getDefault().postSticky(callback)
        } else if (callback is SaveCallback) {
            EventBus.getDefault().post(callback)
        } else if (callback is PreparedCallback) {
            EventBus.getDefault().postSticky(callback)
        }
    } else if (callback is LoadCallback) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_OBJECT_LOAD_CALLBACK, callback.toJson())
    } else if (callback is SaveCallback) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_OBJECT_SAVE_CALLBACK, callback.toJson())
    } else if (callback is PreparedCallback) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_OBJECT_PREPARED_CALLBACK, callback.toJson())
    }
}
