package com.calsarel.models

/**
 * A spinner choice: id is the value kept, label the text shown.
 */
data class SelectItem(
    val id: String,
    val label: String
)
