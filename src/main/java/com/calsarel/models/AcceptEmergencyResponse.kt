/*
 * Status flags and message, with a nullable AcceptEmergencyResponseData payload.
 */
package com.calsarel.models

data class AcceptEmergencyResponse(
    val status: Boolean,
    val worked: Boolean,
    val message: String,
    val data: AcceptEmergencyResponseData?
)
