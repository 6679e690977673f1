/*
 * Mutable holder pairing an integer duration value with its text form, both reassignable.
 */
package com.calsarel.models

class Duration {
    var value: Int = 0
    var text: String = ""
}
