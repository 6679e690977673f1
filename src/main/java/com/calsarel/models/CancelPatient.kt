/*
 * Holds a status flag, a user id and four optional text fields.
 */
package com.calsarel.models

data class CancelPatient(
    val status: Boolean,
    val user_id : Int,
    val fname: String?,
    val lname: String?,
    val emergency: String?,
    val info : String?

)
