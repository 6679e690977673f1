/*
 * Holds a single integer id as a data class.
 */
package com.calsarel.models

data class IdData(
    val id: Int
)
