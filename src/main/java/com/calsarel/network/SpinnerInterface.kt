/*
 * Callback contract that receives a selection as two strings, an id and a label.
 */
package com.calsarel.network

interface SpinnerInterface {

    fun selection(
        id: String,
        label: String
    )

}
