/*
 * Mutable holder pairing an integer distance value with its text form, both reassignable.
 */
package com.calsarel.models

class Distance {
    var value: Int = 0
    var text: String = ""
}
