/*
 * Holds names, photo, condition text and a contact's name, phone and relationship.
 */
package com.calsarel.models

data class MiniProfile(
    val fname: String,
    val lname: String,
    val photo: String,
    val condition: String,
    val contact_name: String,
    val contact_phone: String,
    val contact_relationship: String
)
