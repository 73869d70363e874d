/*
 * Shows the engine's player view as the whole content of the activity. It hands each activity
 * result to the observer that was set last, after the platform's own handling of that result.
 */
package com.renratia.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.renratia.tocacamera.ActivityObserver
import com.renratia.tocacamera.ObservableActivity
import com.unity3d.player.UnityPlayer

/**
 * Hosts the game engine's player and hands activity results to the camera plug-in.
 */
class RenraTiaGameActivity : Activity(), ObservableActivity {
    companion object {
        // Boolean launch extra: true skips the player-prefs and test-kit setup of the launcher
        const val ARGS_SKIP_INIT = "skip_init"
    }

    /**
     * Stays null until a plug-in calls setActivityObserver; while it is null, only the base class
     * sees activity results.
     */
    private var activityObserver: ActivityObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(UnityPlayer(this))
    }

    override fun setActivityObserver(observer: ActivityObserver) {
        activityObserver = observer
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A later call to setActivityObserver replaces the earlier observer, so only one plug-in
        // gets each result.
        activityObserver?.onActivityResult(this, requestCode, resultCode, data)
    }
}
