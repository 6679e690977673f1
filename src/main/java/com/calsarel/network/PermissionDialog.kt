package com.calsarel.network

/**
 * Callback contract with one method, response, that takes no arguments and returns nothing.
 */
interface PermissionDialog {

    fun response()

}
