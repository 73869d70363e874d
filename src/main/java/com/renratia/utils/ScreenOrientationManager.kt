/*
 * Reads the "screenorientation" string resource and turns it into an Android requested orientation
 * for an activity. Each public method repeats the same lookup: trim the value, upper-case it with
 * the default locale, then match it to a ScreenOrientation constant by exact name.
 * setScreenOrientation and isValidOrientation both write activity.requestedOrientation, while
 * getPreferredScreenOrientation only returns the matched constant.
 */
package com.renratia.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import java.util.Locale

object ScreenOrientationManager {

    private val TAG = ScreenOrientationManager::class.java.simpleName

    /**
     * Each constant keeps its ActivityInfo code in value; for example, PORTRAIT holds
     * SCREEN_ORIENTATION_PORTRAIT.
     */
    enum class ScreenOrientation(val value: Int) {
        SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),
        SENSOR_LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
        SENSOR_PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT),
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    fun getPreferredScreenOrientation(activity: Activity): ScreenOrientation {
        val orientation = ResourceUtil.getResourceString(activity, "screenorientation")
        // Trimming removes every character up to and including space, so " sensor_landscape\n"
        // becomes SENSOR_LANDSCAPE. A name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        return ScreenOrientation.valueOf(orientation.trim { it <= ' ' }.uppercase(Locale.getDefault()))
    }

    /**
     * Applies the orientation named by the "screenorientation" resource to the activity.
     */
    fun setScreenOrientation(activity: Activity) {
        val orientation = ResourceUtil.getResourceString(activity, "screenorientation")
        val screenOrientation =
            ScreenOrientation.valueOf(orientation.trim { it <= ' ' }.uppercase(Locale.getDefault()))

        // Each branch sets the same ActivityInfo code that the matched constant stores in value.
        when (screenOrientation) {
            ScreenOrientation.SENSOR -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
            ScreenOrientation.PORTRAIT -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            ScreenOrientation.SENSOR_PORTRAIT -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
            ScreenOrientation.SENSOR_LANDSCAPE -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
            else -> {  }
        }
    }

    /**
     * Sets the requested orientation exactly as setScreenOrientation does. It returns true
     * whenever the lookup succeeds, and an unknown resource value throws instead of returning
     * false.
     */
    fun isValidOrientation(activity: Activity): Boolean {
        val orientation = ResourceUtil.getResourceString(activity, "screenorientation")
        val screenOrientation =
            ScreenOrientation.valueOf(orientation.trim { it <= ' ' }.uppercase(Locale.getDefault()))

        when (screenOrientation) {
            ScreenOrientation.SENSOR -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
            ScreenOrientation.PORTRAIT -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            ScreenOrientation.SENSOR_PORTRAIT -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
            ScreenOrientation.SENSOR_LANDSCAPE -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
            else -> {  }
        }
        return true
    }
}
