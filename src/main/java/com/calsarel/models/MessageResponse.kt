/*
 * Pairs a list of message records with a message text.
 */
package com.calsarel.models

data class MessageResponse(
    val data: List<MessageResponseData>,
    val message: String
)
