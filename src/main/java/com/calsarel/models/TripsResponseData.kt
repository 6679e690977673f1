/*
 * Describes one trip: its patient and rider with their ids and statuses, emergency, reason, amount
 * and completion flag, plus nullable coordinates and place names for patient and rider. rider_id
 * is typed Any, unlike patient_id.
 */
package com.calsarel.models

data class TripsResponseData(
    val created_at: String,
    val emergency: String,
    val id: Int,
    val info: String?,
    val is_deleted: Int,
    val patient: SimpleUserData,
    val patient_id: Int,
    val reason: String,
    val rider: SimpleUserData,
    val rider_id: Any,
    val status: String,
    val rider_status: String,
    val updated_at: String,
    val user_type: Int,
    val completed: Int,
    val amount: Double,
    val latitude: Double?,
    val longitude: Double?,
    val location: String?,
    val rider_latitude: Double?,
    val rider_longitude: Double?,
    val rider_location: String?
)
