/*
 * One emergency kind with an integer id; its amount is an Int, unlike
 * CurrentEmergencyResponseData's Double.
 */
package com.calsarel.models

data class EmergencyType(
    val amount: Int,
    val emergency: String,
    val id: Int
)
