/*
 * Holds image width, height and size, serialised with each number quoted as a JSON string.
 */
package com.renratia.tocacamera

class ImageData(val w: Int, val h: Int, val size: Int) {
    fun toJson(): String {
        return "{ \"w\": \"$w\", \"h\": \"$h\", \"size\": \"$size\" } "
    }
}
