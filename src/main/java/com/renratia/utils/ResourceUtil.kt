/*
 * Looks up string resources by name at run time and builds the name of the engine's preferences
 * file.
 */
package com.renratia.utils

import android.content.Context

object ResourceUtil {
    /**
     * An unknown name gives identifier 0, and getString then throws Resources.NotFoundException.
     */
    fun getResourceString(context: Context, name: String): String =
        context.getString(context.resources.getIdentifier(name, "string", context.packageName))

    // The engine keeps its player preferences, which the game reads its settings from, here.
    fun getSharedPreferenceName(context: Context): String = "${context.packageName}.v2.playerprefs"
}
