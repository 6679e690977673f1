/*
 * Pairs an integer icon with a title string for one profile entry.
 */
package com.calsarel.models

data class ProfileItem(
        val icon: Int,
        val title: String
)
