/*
 * Wraps a status flag and message text around one socket payload.
 */
package com.calsarel.models

data class MessageSocketResponse(
    val status: Boolean,
    val message: String,
    val data: MessageSocketResponseData
)
