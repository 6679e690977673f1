/*
 * Bundles registration fields, including a contact's name, phone and relationship, all as non-null
 * strings.
 */
package com.calsarel.models

data class RegisterData(
    val fname: String,
    val lname: String,
    val email: String,
    val dob: String,
    val gender: String,
    val condition: String,
    val contact_name: String,
    val contact_phone: String,
    val contact_relationship: String,
    val phone: String
)
