/*
 * Immutable record of one emergency request. rider_id is nullable and reason is typed Any, so
 * consumers must handle a missing rider and check the reason's type before use.
 */
package com.calsarel.models

data class CurrentEmergencyResponseData(
    val created_at: String,
    val emergency: String,
    val id: Int,
    val info: String,
    val is_deleted: Int,
    val patient_id: Int,
    val reason: Any,
    val rider_id: Int?,
    val rider_status: String,
    val status: String,
    val uninterested: String,
    val completed: Int,
    val updated_at: String,
    val user_type: Int,
    val amount : Double
)
