/*
 * Pairs a list of patient records with a message text.
 */
package com.calsarel.models

data class PatientResponse(
    val data: List<PatientResponseData>,
    val message: String
)
