/*
 * Carries only a status flag and a message string.
 */
package com.calsarel.models

data class CompleteTransactionResponse(
    val status: Boolean,
    val message: String
)
