/*
 * Holds two launch settings that init fills from string resources. Until init runs, they keep an
 * empty token and false.
 */
package com.renratia

import android.content.Context

import com.renratia.utils.ResourceUtil

/**
 * Build settings read from the string resources of the same names.
 */
object TocaConfiguration {
    var ADJUST_TOKEN: String = ""
    var USES_APK_EXPANSION: Boolean = false

    fun init(context: Context) {
        ADJUST_TOKEN = ResourceUtil.getResourceString(context, "adjust_token")
        // Kotlin's toBoolean gives true only for "true" in any letter case; any other text,
        // including an empty string, gives false.
        USES_APK_EXPANSION = ResourceUtil.getResourceString(context, "uses_apk_expansion").toBoolean()
    }
}
