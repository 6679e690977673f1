/*
 * Bundles a status flag and a message with an IdData value.
 */
package com.calsarel.models

data class CancelResponse(
    val status: Boolean,
    val message: String,
    val data: IdData
)
