/*
 * Holds a message text with sender and receiver as plain integers.
 */
package com.calsarel.models

data class MessageSocketResponseData(
    val receiver:Int,
    val sender:Int,
    val message:String
)
