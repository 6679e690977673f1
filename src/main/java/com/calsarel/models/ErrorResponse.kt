package com.calsarel.models

/**
 * The server's answer when it carries only a message: error bodies, and the OTP, verification,
 * profile and upload calls.
 */
data class ErrorResponse(
    val message: String
)
