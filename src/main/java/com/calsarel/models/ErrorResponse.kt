package com.calsarel.models

import com.google.gson.Gson
import com.google.gson.JsonParseException
import okhttp3.ResponseBody

/**
 * The server's answer when it carries only a message: error bodies, and the OTP, verification,
 * profile and upload calls.
 */
data class ErrorResponse(
    val message: String
) {
    companion object {
        /**
         * The message of an error reply's body, or null when the body holds none, such as an
         * empty body or a gateway's error page.
         */
        fun messageOf(body: ResponseBody?): String? = try {
            Gson().fromJson(body?.charStream(), ErrorResponse::class.java)?.message
        } catch (e: JsonParseException) {
            null
        }
    }
}
