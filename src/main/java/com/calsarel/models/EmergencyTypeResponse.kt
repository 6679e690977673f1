/*
 * Bundles the EmergencyType list, the AdditionalInfo list and a message into one response.
 */
package com.calsarel.models

data class EmergencyTypeResponse(
    val emergency: List<EmergencyType>,
    val info: List<AdditionalInfo>,
    val message: String
)
