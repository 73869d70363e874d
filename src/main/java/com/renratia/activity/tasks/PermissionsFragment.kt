/*
 * Completes at once when writing to storage is already allowed. Otherwise it subscribes to the
 * event bus, asks the platform, and completes when an answer with its request code arrives. The
 * grant results are never read, so a denial moves the launch on as well. onDestroy drops the
 * subscription if no answer came.
 */
package com.renratia.activity.tasks

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.renratia.events.Events

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Asks for the storage permission that saving pictures needs; the answer, granted or not,
 * completes the step.
 */
class PermissionsFragment : Fragment() {
    companion object {
        /**
         * Answers that carry any other request code are ignored, so other permission requests of
         * the activity cannot end this step.
         */
        private const val REQUEST_CODE = 1
        private const val PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE

        fun newInstance() = PermissionsFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ContextCompat.checkSelfPermission(requireContext(), PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            reportResult(PermissionsComplete)
        } else {
            // the activity posts the answer on the event bus
            EventBus.getDefault().register(this)
            // The bus subscription must be in place before the answer is posted; otherwise the
            // step never completes.
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(PERMISSION), REQUEST_CODE)
        }
    }

    @Subscribe
    fun onRequestPermissionsResult(event: Events.OnRequestPermissionsResultEvent) {
        if (event.requestCode != REQUEST_CODE) return
        // Unregistering before reporting means a second answer with the same code cannot report
        // twice.
        EventBus.getDefault().unregister(this)
        reportResult(PermissionsComplete)
    }

    override fun onDestroy() {
        // Unregisters only when no answer arrived, because onRequestPermissionsResult has already
        // unregistered otherwise.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
