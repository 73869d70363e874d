/*
 * Runs the launcher activity under Robolectric with extras taken from a system property. It grants
 * any permission the activity asks for and feeds the answer back. It then prints the app's own log
 * lines and the test-kit preferences. Last, it prints either the game activity that was started or
 * the step fragment that is still shown.
 */
package com.renratia

import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper

import com.renratia.activity.RenraTiaMainActivity
import com.renratia.utils.ResourceUtil

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The README's start command, not a test: plays the host's and the user's part in launching the
 * app, and prints the app's log and where the launch stopped. Launch extras come from
 * -Dextras="key=value key=value".
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Splits the extras on spaces and drops pieces without '='. Values stay strings and split
        // at the first '=', so "a=1 b c=x=y" gives a="1" and c="x=y".
        System.getProperty("extras", "").split(' ').filter { '=' in it }
            .forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        // setup runs create, start and resume; the idle that follows runs the steps posted during
        // them.
        val activity = Robolectric.buildActivity(RenraTiaMainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // the user allows what the app asks for
        shadowOf(activity).lastRequestedPermission?.let { request ->
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            // Every requested permission is answered as granted, which matches the grant just made
            // on the app.
            val granted = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // The own tags are Adjust, UnityPlayer and the simple name of each declared activity, such
        // as RenraTiaMainActivity.
        val ownTags = setOf("Adjust", "UnityPlayer") + app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
            .activities!!.map { it.name.substringAfterLast('.') }
        ShadowLog.getLogs().filter { it.tag in ownTags }.forEach { println("${it.tag}: ${it.msg}") }
        val testKit = app.getSharedPreferences(ResourceUtil.getSharedPreferenceName(app), Context.MODE_PRIVATE).all
        println("Test-kit settings: $testKit")
        // Drains every started intent and keeps the last one with a component, so implicit intents
        // are skipped.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.lastOrNull { it.component != null }
        val step = activity.supportFragmentManager.findFragmentById(R.id.main_container)
        // When nothing was started, the fragment in main_container names the step where the launch
        // waits, for example LicenseFragment after a refused licence.
        println("Launch stopped at: " + (started?.component?.className?.let { "started $it" } ?: "step ${step?.javaClass?.simpleName}"))
    }
}
