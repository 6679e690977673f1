/*
 * One entry: identity and contact fields, coordinates, and a nullable photo.
 */
package com.calsarel.models

data class ActiveUserResponseData(
    val email: String,
    val fname: String,
    val id: Int,
    val latitude: Double,
    val lname: String,
    val longitude: Double,
    val phone: String,
    val photo: String?,
    val uuid: String
)
