/*
 * Immutable hospital record with double coordinates and string timestamps and photo.
 */
package com.calsarel.models

data class HospitalResponseData(
        val created_at: String,
        val id: Int,
        val is_deleted: Int,
        val latitude: Double,
        val location: String,
        val longitude: Double,
        val name: String,
        val photo: String,
        val updated_at: String
)
