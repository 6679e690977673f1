/*
 * One entry of id, reason text and an updated_at string.
 */
package com.calsarel.models

data class CancelReasonResponseData(
    val id: Int,
    val reason: String,
    val updated_at: String
)
