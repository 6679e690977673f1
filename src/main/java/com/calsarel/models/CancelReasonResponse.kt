/*
 * Pairs a list of cancel reason entries with a message string.
 */
package com.calsarel.models

data class CancelReasonResponse(
    val data: List<CancelReasonResponseData>,
    val message: String
)
