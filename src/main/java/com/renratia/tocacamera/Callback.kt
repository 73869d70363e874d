/*
 * Common base for camera results; each subtype renders itself as JSON.
 */
package com.renratia.tocacamera

sealed class Callback {
    abstract fun toJson(): String
}
