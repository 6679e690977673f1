/*
 * Login result whose data and token are nullable and need null checks.
 */
package com.calsarel.models

data class LoginResponse(
        val data: LoginResponseData?,
        val message: String,
        val token: String?
)
