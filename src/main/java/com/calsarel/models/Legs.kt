/*
 * Mutable route leg with distance, duration, endpoints and ordered steps; every field starts at a
 * default.
 */
package com.calsarel.models

class Legs {
    var distance = Distance()
    var duration = Duration()
    var end_address = ""
    var start_address = ""
    var end_location = Location()
    var start_location = Location()
    var steps = ArrayList<Steps>()
}
