/*
 * Summarises a user; id, plate_no and photo may be null.
 */
package com.calsarel.models

data class SimpleUserData(
    val email: String,
    val fname: String,
    val id: Int?,
    val lname: String,
    val phone: String,
    val plate_no: String?,
    val photo: String?
)
