/*
 * Holds one message's ids, text, sender, receiver and creation time string.
 */
package com.calsarel.models

data class MessageResponseData(
    var id:Int,
    var trip_id:Int,
    var message:String,
    val sender: SimpleUserData,
    val receiver: SimpleUserData,
    val created_at:String
)
