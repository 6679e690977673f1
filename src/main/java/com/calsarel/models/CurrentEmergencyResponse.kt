/*
 * Wraps emergency data with a message string; the data may be null.
 */
package com.calsarel.models

data class CurrentEmergencyResponse(
    val data: CurrentEmergencyResponseData?,
    val message: String
)
