/*
 * Patient, trip and record ids, an amount and a name.
 */
package com.calsarel.models

data class AcceptEmergencyResponseData(
    val patient_id: Int,
    val trip_id: Int,
    val amount: Int,
    val id: Int,
    val fname: String,
    val lname: String
)
