/*
 * Immutable user id and online status, readable only through explicit getters.
 */
package com.calsarel.utils

data class OnlineObject(private val user_id: Int, private val status: Boolean){
    fun getStatus(): Boolean {
        return status
    }
    fun getUser_id(): Int{
        return user_id
    }
}
