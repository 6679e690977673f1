/*
 * A message with a list of ActiveUserResponseData entries.
 */
package com.calsarel.models

data class ActiveUserResponse(
    val data: List<ActiveUserResponseData>,
    val message: String
)
