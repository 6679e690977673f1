/*
 * Holds an id, an integer amount and a text info field.
 */
package com.calsarel.models

data class AdditionalInfo(
    val amount: Int,
    val id: Int,
    val info: String
)
