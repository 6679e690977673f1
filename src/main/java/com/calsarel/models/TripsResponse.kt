/*
 * Wraps a list of trip records, whose entries may be null, with count, items and offset.
 */
package com.calsarel.models

data class TripsResponse(
    val count: Int,
    val data: List<TripsResponseData?>,
    val items: Int,
    val message: String,
    val offset: Int
)
