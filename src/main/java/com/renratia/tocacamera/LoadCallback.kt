/*
 * Load result with a status and a message; the message is JSON-escaped via JSONObject.quote.
 */
package com.renratia.tocacamera

import org.json.JSONObject

data class LoadCallback(val status: LoadStatus, val msg: String) : Callback() {
    override fun toJson(): String {
        return "{ \"status\": \"$status\", \"payload\": ${JSONObject.quote(msg)} }"
    }
}
