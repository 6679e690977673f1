/*
 * Carries a list of HospitalResponseData entries together with a message string.
 */
package com.calsarel.models

data class HospitalResponse(
    val data: List<HospitalResponseData>,
    val message: String
)
