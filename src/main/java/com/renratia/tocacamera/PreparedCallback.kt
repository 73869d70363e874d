package com.renratia.tocacamera

import org.json.JSONObject

data class PreparedCallback (
    val status: LoadStatus,
    val msg: String) : Callback() {

    override fun toJson(): String {
        // msg is quoted and escaped as a JSON string, so quotes and backslashes keep the JSON valid.
        return "{ \"status\": \"$status\", \"payload\": ${JSONObject.quote(msg)} }"
    }

}
