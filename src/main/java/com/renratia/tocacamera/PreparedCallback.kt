package com.renratia.tocacamera

data class PreparedCallback (
    val status: LoadStatus,
    val msg: String) : Callback() {

    override fun toJson(): String {
        // msg is inserted without escaping, so it must hold no double quotes or backslashes to
        // keep the JSON valid.
        return "{ \"status\": \"$status\", \"payload\": \"$msg\" }"
    }

}
