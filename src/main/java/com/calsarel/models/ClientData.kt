/*
 * Holds a trip id and a client's contact, position and plate details; only photo may be null.
 */
package com.calsarel.models

data class ClientData(
    val tripId: Int,
    val id : Int,
    val email: String,
    val fname: String,
    val lname: String,
    val phone: String,
    val latitude : Double,
    val longitude: Double,
    val location: String,
    val plate_no: String,
    val photo : String?,
    val emergency : String,
    val info : String

)
