/*
 * Describes who declared an emergency and its details; only photo may be null.
 */
package com.calsarel.models

data class EmergencyDeclaredData(
    val user_id: Int,
    val fname: String,
    val lname: String,
    val emergency: String,
    val photo: String?,
    val info : String
)
