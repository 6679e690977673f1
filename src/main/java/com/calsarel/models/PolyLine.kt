/*
 * Holds one route shape as a points string, empty by default.
 */
package com.calsarel.models

class PolyLine {
    var points: String = ""
}
