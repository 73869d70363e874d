/*
 * Drives the launcher activity through Robolectric. Each test launches it with chosen extras,
 * permissions and preference contents, and runs the main looper so the posted steps happen. It
 * then checks the step fragment in main_container, the log, the started intents and shared
 * preferences. Tests call onFragmentComplete directly to get past the licence step, which
 * otherwise refuses. The test class also subscribes itself to the event bus to catch posted
 * activity results.
 */
package com.renratia.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Looper

import com.renratia.R

import com.renratia.TocaConfiguration
import com.renratia.activity.tasks.LicenseComplete
import com.renratia.activity.tasks.LicenseFragment
import com.renratia.activity.tasks.PermissionsFragment
import com.renratia.events.Events
import com.renratia.utils.ScreenOrientationManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog

import java.io.File

@RunWith(RobolectricTestRunner::class)
class RenraTiaMainActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The player-prefs name that ResourceUtil.getSharedPreferenceName gives for package
     * com.renratia, written out.
     */
    private val testKitPrefs get() = app.getSharedPreferences("com.renratia.v2.playerprefs", Context.MODE_PRIVATE)
    /**
     * Set by onActivityResult only while this test is registered on the bus.
     */
    private var activityResult: Events.OnActivityResultEvent? = null

    @Before
    fun setUp() {
        ShadowLog.clear()
        // Granted by default so the permission step completes at once; one test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun launch(vararg extras: Pair<String, Any>): ActivityController<RenraTiaMainActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Only Boolean and String extras are handled; any other value fails the cast to String.
        extras.forEach { (key, value) -> if (value is Boolean) intent.putExtra(key, value) else intent.putExtra(key, value as String) }
        // Idles the main looper so the steps posted during setup run before the test looks at
        // anything.
        return Robolectric.buildActivity(RenraTiaMainActivity::class.java, intent).setup().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The step fragment currently shown, or null when none is left.
     */
    private fun step(activity: RenraTiaMainActivity) = activity.supportFragmentManager.findFragmentById(R.id.main_container)

    /**
     * Matches by substring, so a message only needs to contain the text.
     */
    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }

    @Test
    fun launchRunsTheStepsAndStopsAtTheRefusedLicence() {
        val activity = launch().get()

        // Sensor landscape is the value from the orientation resource, as the orientation test
        // below confirms.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        // A refused licence leaves the licence step in place; nothing is started and the activity
        // stays open.
        assertTrue(step(activity) is LicenseFragment)
        // The launcher logs each step's result under its own class name.
        assertTrue(logged("RenraTiaMainActivity", "Analytics initialized"))
        assertTrue(logged("RenraTiaMainActivity", "License refused"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun permissionsStepAsksAndGoesOnWithTheAnswer() {
        // Denied first, so the step has to ask instead of completing at once.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = launch().get()
        assertTrue(step(activity) is PermissionsFragment)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())

        // Answers with a denial; the step still completes and the launch moves on to the licence
        // step.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertTrue(step(activity) is LicenseFragment)
    }

    @Test
    fun analyticsStartsAdjustWithTheTokenAndPassesItTheLifecycle() {
        // The token is set only after create, so this test passes only if the analytics step reads
        // it later, once the activity starts.
        val controller = Robolectric.buildActivity(RenraTiaMainActivity::class.java).create()
        TocaConfiguration.ADJUST_TOKEN = "token"
        controller.start().resume()
        idle()
        // Pausing must reach Adjust.onPause, which the Adjust class here logs.
        controller.pause()

        // Adjust logs onCreate(token, production), so this prefix shows that the token set above
        // was passed.
        assertTrue(logged("Adjust", "onCreate(token"))
        assertTrue(logged("Adjust", "onPause()"))
    }

    @Test
    fun licenceAllowedStartsTheGameWithTheLaunchExtras() {
        // Any launch extra is expected to be passed on to the game activity.
        val activity = launch("deviceid" to "tablet").get()
        // Reports the licence as allowed, which the licence checker here never does by itself.
        activity.onFragmentComplete(LicenseComplete)
        idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RenraTiaGameActivity::class.java.name, started.component!!.className)
        assertEquals("tablet", started.getStringExtra("deviceid"))
        // Once the game starts, the step fragments are removed and the launcher finishes.
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun expansionStepNeedsTheMainExpansionFile() {
        val activity = launch().get()
        // Set after launch but before the licence completes, so the next step is the expansion
        // check.
        TocaConfiguration.USES_APK_EXPANSION = true
        activity.onFragmentComplete(LicenseComplete)
        idle()
        // Without the file, nothing starts and the missing path is logged.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(logged("RenraTiaMainActivity", "Expansion file missing"))

        // Gives Robolectric external storage, then creates the obb folder and the file named for
        // version 1 of com.renratia.
        ShadowEnvironment.addExternalDir("storage")
        app.obbDir.mkdirs()
        File(app.obbDir, "main.1.com.renratia.obb").writeText("obb")
        // Completing the licence again reruns the expansion step, which now finds the file and
        // starts the game.
        activity.onFragmentComplete(LicenseComplete)
        idle()
        assertEquals(RenraTiaGameActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun playerPrefsAreCopiedOnlyIntoEmptyPackagePrefs() {
        // The source file is named after the game activity and holds one value of each type.
        app.getSharedPreferences("RenraTiaGameActivity", Context.MODE_PRIVATE).edit()
            .putInt("level", 3).putFloat("volume", 0.5f).putString("name", "Tia").putBoolean("muted", true).commit()
        launch()
        val copied = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).all
        // The Boolean muted is missing from the copy: only Int, Float and String values are
        // carried into the preferences named after the package.
        assertEquals(mapOf("level" to 3, "volume" to 0.5f, "name" to "Tia"), copied)

        // The package preferences already hold values, so the changed source value is not copied
        // again and level stays 3.
        app.getSharedPreferences("RenraTiaGameActivity", Context.MODE_PRIVATE).edit().putInt("level", 9).commit()
        launch()
        assertEquals(3, app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getInt("level", 0))
    }

    @Test
    fun testKitExtrasAreStoredByKind() {
        // Preexisting values: a blank extra overwrites the port, while the device id has no extra
        // and is kept.
        testKitPrefs.edit().putString("TocaTestKitPort", "80").putString("TocaTestDeviceId", "kept").commit()
        // "12" is stored as an Int under RenraTiaTestArray, ipaddress as a String under
        // TocaTestKitIP, and the blank port removes TocaTestKitPort.
        launch("automatedtest" to "12", "ipaddress" to "testhost", "port" to " ")

        assertEquals(12, testKitPrefs.getInt("RenraTiaTestArray", 0))
        assertEquals("testhost", testKitPrefs.getString("TocaTestKitIP", null))
        assertFalse(testKitPrefs.contains("TocaTestKitPort"))
        assertEquals("kept", testKitPrefs.getString("TocaTestDeviceId", null))
    }

    @Test
    fun skipInitLeavesBothPreferenceStepsOut() {
        app.getSharedPreferences("RenraTiaGameActivity", Context.MODE_PRIVATE).edit().putInt("level", 3).commit()
        // skip_init is true, so neither the player-prefs copy nor the test-kit extras are written,
        // even though a source value and an ipaddress extra are present.
        launch(RenraTiaGameActivity.ARGS_SKIP_INIT to true, "ipaddress" to "testhost")

        assertTrue(app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).all.isEmpty())
        assertTrue(testKitPrefs.all.isEmpty())
    }

    @Test
    fun screenOrientationComesFromTheResource() {
        val activity = launch().get()
        // Clears the orientation, so only isValidOrientation can set it back to the resource
        // value.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        assertTrue(ScreenOrientationManager.isValidOrientation(activity))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertEquals(ScreenOrientationManager.ScreenOrientation.SENSOR_LANDSCAPE,
            ScreenOrientationManager.getPreferredScreenOrientation(activity))
    }

    /**
     * Every string lookup through its resources answers "upside_down", which names no entry of the
     * orientation enum.
     */
    class UpsideDownActivity : Activity() {
        override fun getResources(): Resources = object : Resources(assets, super.getResources().displayMetrics, super.getResources().configuration) {
            override fun getString(id: Int) = "upside_down"
        }
    }

    @Test(expected = IllegalArgumentException::class)
    fun orientationThatNamesNoEntryThrows() {
        // Reading that name as an orientation throws IllegalArgumentException instead of falling
        // back to a default.
        ScreenOrientationManager.setScreenOrientation(Robolectric.buildActivity(UpsideDownActivity::class.java).create().get())
    }

    /**
     * The bus calls this only while the test is registered.
     */
    @Subscribe
    fun onActivityResult(event: Events.OnActivityResultEvent) {
        activityResult = event
    }

    @Test
    fun activityResultsArePostedOnTheEventBus() {
        val activity = launch().get()
        val pick = Intent(Intent.ACTION_GET_CONTENT)
        // Request code 7 lets the posted event be matched to this request.
        activity.startActivityForResult(pick, 7)
        // Registered only around the delivery, and unregistered in finally, so the subscription
        // cannot leak into other tests.
        EventBus.getDefault().register(this)
        try {
            // Delivering the result makes the launcher post an OnActivityResultEvent; the default
            // posting mode calls the subscriber before receiveResult returns.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent("picked"))
        } finally {
            EventBus.getDefault().unregister(this)
        }
        assertEquals(7, activityResult!!.requestCode)
        assertEquals("picked", activityResult!!.data!!.action)
    }
}
