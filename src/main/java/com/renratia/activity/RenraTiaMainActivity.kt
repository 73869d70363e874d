/*
 * Runs the app's start-up sequence before the game screen. onCreate prepares orientation, layout
 * and configuration, may seed preferences, then adds the first task fragment to main_container.
 * Each fragment reports back through onFragmentComplete, which swaps in the next one in a fixed
 * order: permissions (API 23 and up), analytics, license, then expansion when USES_APK_EXPANSION
 * is set. After the last task the fragment is removed and RenraTiaGameActivity is started with the
 * same extras. Activity results and permission results are re-posted on the default EventBus so
 * that subscribers can react to them.
 */
package com.renratia.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.adjust.sdk.Adjust
import com.internal.support.google.view.AbroadImageView
import com.renratia.Logging
import com.renratia.R
import com.renratia.TocaConfiguration
import com.renratia.activity.tasks.AnalyticsComplete
import com.renratia.activity.tasks.AnalyticsFragment
import com.renratia.activity.tasks.Error
import com.renratia.activity.tasks.ExpansionComplete
import com.renratia.activity.tasks.ExpansionFragment
import com.renratia.activity.tasks.FragmentResult
import com.renratia.activity.tasks.LicenseComplete
import com.renratia.activity.tasks.LicenseFragment
import com.renratia.activity.tasks.OnFragmentResultListener
import com.renratia.activity.tasks.PermissionsComplete
import com.renratia.activity.tasks.PermissionsFragment
import com.renratia.events.Events
import com.renratia.extensions.isInteger
import com.renratia.utils.ResourceUtil
import com.renratia.utils.ScreenOrientationManager

import org.greenrobot.eventbus.EventBus

/**
 * Launch activity: runs the permissions, analytics, license and optional expansion fragments in
 * turn, then hands over to RenraTiaGameActivity.
 */
class RenraTiaMainActivity : AppCompatActivity(), OnFragmentResultListener {
    companion object {
        val TAG: String = RenraTiaMainActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AbroadImageView.sbco(this)

        Logging.log(TAG, "onCreate()")
        ScreenOrientationManager.setScreenOrientation(this)
        setContentView(R.layout.main)

        // initialise Toca Configuration
        TocaConfiguration.init(this)

        // initialise persistent data unless the launching intent asks to skip it
        if (!intent.getBooleanExtra(RenraTiaGameActivity.ARGS_SKIP_INIT, false)) {
            // Both steps run before the first task fragment is added, so the preference files
            // already hold their values when the chain starts; a caller that sets ARGS_SKIP_INIT
            // to true skips both, and the default of false runs them.
            initPlayerPrefs()
            initTestKit()
        }

        super.onCreate(savedInstanceState)

        // Start the first task as appropriate for API version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            supportFragmentManager.beginTransaction()
                .add(R.id.main_container, PermissionsFragment.newInstance())
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction()
                .add(R.id.main_container, AnalyticsFragment.newInstance())
                .commitAllowingStateLoss()
        }
        AbroadImageView.jkduv(this)
    }

    override fun onPause() {
        super.onPause()
        Logging.log(TAG, "onPause()")
        // Adjust is only paused or resumed when a token is configured and the SDK reports itself
        // enabled; an empty ADJUST_TOKEN skips the call here and in onResume.
        if (TocaConfiguration.ADJUST_TOKEN.isNotEmpty() && Adjust.isEnabled()) {
            Adjust.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        Logging.log(TAG, "onResume()")
        if (TocaConfiguration.ADJUST_TOKEN.isNotEmpty() && Adjust.isEnabled()) {
            Adjust.onResume()
        }
    }

    // Copies the TestKit settings from the intent extras into the shared preferences
    private fun initTestKit() {
        Logging.log(TAG, "initTestKit")
        val sharedPrefs = applicationContext.getSharedPreferences(ResourceUtil.getSharedPreferenceName(this), Context.MODE_PRIVATE)
        // Keys are preference names and values are intent extra names, e.g. an extra named "port"
        // ends up stored under TocaTestKitPort.
        val extras = mapOf("RenraTiaTestArray" to "automatedtest",
        "TocaTestKitIP" to "ipaddress",
        "TocaTestKitPort" to "port",
        "TocaTestDeviceId" to "deviceid")
        extras.forEach {
            val value = intent.getStringExtra(it.value)
            // A missing extra leaves whatever the preference already held untouched.
            if (value == null) {
                Logging.log(TAG, "No string extra for ${it.value}")
                return@forEach
            }
            if (value.isInteger()) {
                sharedPrefs.edit().putInt(it.key, value.toInt()).apply()
            } else if (value.isBlank()) {
                sharedPrefs.edit().remove(it.key).apply()
            } else {
                sharedPrefs.edit().putString(it.key, value).apply()
            }
        }
    }

    // Copies the values from RenraTiaGameActivity's SharedPreference file
    // into the one named after the package, if the latter is still empty
    private fun initPlayerPrefs() {
        Logging.log(TAG, "initPlayerPrefs()")

        // nothing to do if the package prefs already hold values
        val sharedPrefs = this.getSharedPreferences(packageName, Context.MODE_PRIVATE)
        if (sharedPrefs.all.isNotEmpty()) return

        // copy the int, float and string values
        val editor = sharedPrefs.edit()
        val allValues = this.getSharedPreferences(RenraTiaGameActivity::class.java.simpleName, Context.MODE_PRIVATE).all
        allValues.forEach {
            // Only Int, Float and String entries are copied; values of any other type, such as
            // Boolean or Long, match no branch and are not carried over.
            when(it.value) {
                is Int -> editor.putInt(it.key, it.value as Int)
                is Float -> editor.putFloat(it.key, it.value as Float)
                is String -> editor.putString(it.key, it.value as String?)
            }
        }

        // written synchronously
        editor.commit()
    }

    // Forwards activity results over the event bus
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Posted after super, so the usual dispatch to fragments happens first; subscribers on the
        // default EventBus receive the request code, result code and data unchanged.
        EventBus.getDefault().post(Events.OnActivityResultEvent(requestCode, resultCode, data))
    }

    override fun onPostResume() {
        Logging.log(TAG, "onPostResume()")
        super.onPostResume()
    }

    private fun startGameActivity() {
        Logging.log(TAG, "startGameActivity")
        val intent = Intent(this, RenraTiaGameActivity::class.java)
        // CLEAR_TOP removes any activities above an existing game activity in the task instead of
        // stacking another one, and NO_ANIMATION suppresses the transition.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_NO_ANIMATION
        )
        // All launch extras, including ARGS_SKIP_INIT and the TestKit values, are passed on to the
        // game activity.
        val extras = getIntent().extras
        if (extras != null) {
            intent.putExtras(extras)
        }
        Logging.log(TAG, "starting activity")
        startActivity(intent)
        // Finishing takes the launcher off the back stack, so Back from the game does not return
        // to it.
        if (!isFinishing) {
            finish()
        }
    }

    override fun onFragmentComplete(result: FragmentResult) {
        Log.d(TAG, "onFragmentComplete: ${result.javaClass.simpleName}")
        // Each result moves the chain one step: PermissionsComplete leads to analytics,
        // AnalyticsComplete to license, LicenseComplete to expansion or the game, and
        // ExpansionComplete to the game.
        when (result) {
            is PermissionsComplete -> {
                Logging.log(TAG, "Permissions check complete")
                replaceFragment(this, AnalyticsFragment.newInstance())
            }
            is AnalyticsComplete -> {
                Logging.log(TAG, "Analytics initialized")
                replaceFragment(this, LicenseFragment.newInstance())
            }
            is LicenseComplete -> {
                Logging.log(TAG, "License check complete")
                if (TocaConfiguration.USES_APK_EXPANSION) {
                    replaceFragment(this, ExpansionFragment.newInstance())
                } else {
                    // The last task fragment is removed before leaving, as the expansion branch
                    // below also does.
                    val fragment = supportFragmentManager.findFragmentById(R.id.main_container)
                    if (fragment != null)
                        supportFragmentManager.beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss()
                    startGameActivity()
                }
            }
            is ExpansionComplete -> {
                Logging.log(TAG, "Expansion check complete check complete")
                val fragment = supportFragmentManager.findFragmentById(R.id.main_container)
                if (fragment != null)
                    supportFragmentManager.beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss()
                startGameActivity()
            }
            is Error -> {
                // An Error is only logged; no next fragment is added and the game activity is not
                // started from here.
                Logging.logError(TAG, "An exception occurred: ${result.msg}")
            }
        }
    }

    private fun replaceFragment(
        activity: RenraTiaMainActivity,
        fragment: Fragment
    ) {
        // Each step replaces the fragment in main_container and is put on the back stack, so Back
        // pops to the previous task fragment.
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_container, fragment)
        transaction.addToBackStack(null)
        // If the commit throws, the exception is logged and the next task is not shown.
        try {
            transaction.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            Log.e(TAG, "IllegalStateException, probably performed after saveinstancestate: ${e.message}")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Logging.log(TAG, "onRequestPermissionsResult($requestCode, ${permissions.size} perms, ${grantResults.size} grants")
        // Forwarded with the request code intact so whichever subscriber asked for the permission
        // can match its own request.
        EventBus.getDefault().post(Events.OnRequestPermissionsResultEvent(requestCode, permissions, grantResults))
    }
}
