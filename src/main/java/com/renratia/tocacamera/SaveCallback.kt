/*
 * Wraps a save outcome as a callback whose JSON holds only the status name.
 */
package com.renratia.tocacamera

data class SaveCallback (
    val status: SaveStatus,
    val msg: String) : Callback() {

    override fun toJson(): String {
        return "{ \"status\": \"$status\" }"
    }

}
