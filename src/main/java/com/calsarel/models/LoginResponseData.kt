/*
 * User profile from a login result. Condition, contact, name and photo fields are var and can be
 * edited in place; identity, timestamps and the Int flags stay fixed.
 */
package com.calsarel.models

data class LoginResponseData(
        var condition: String,
        var contact_phone: String?,
        var contact_name: String,
        var contact_relationship: String,
        val created_at: String,
        val dob: String,
        val email: String,
        var fname: String,
        var photo: String?,
        val gender: String,
        val id: Int,
        val is_active: Int,
        val is_deleted: Int,
        val is_online: Int,
        var lname: String,
        val phone: String,
        val updated_at: String,
        val user_type: Int,
        val uuid: String?
)
