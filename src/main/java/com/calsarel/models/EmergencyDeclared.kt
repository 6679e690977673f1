/*
 * Pairs a boolean status with exactly one EmergencyDeclaredData payload.
 */
package com.calsarel.models

data class EmergencyDeclared(
    val status: Boolean,
    val data: EmergencyDeclaredData
)
