/*
 * Holds one patient's trip record; info and photo may be null, and only location, latitude and
 * longitude can change after creation.
 */
package com.calsarel.models

data class PatientResponseData(
    val emergency: String,
    val info: String?,
    val fname: String,
    var latitude: Double,
    val lname: String,
    var location: String,
    var longitude: Double,
    val patient_id: Int,
    val phone: String,
    val photo: String?,
    val trip_id: Int
)
