/*
 * Describes one step of a route with mutable fields, each starting as an empty string or a new
 * default object.
 */
package com.calsarel.models

class Steps {
    var distance: Distance = Distance()
    var duration: Duration = Duration()
    var end_address: String = ""
    var start_address: String = ""
    var end_location: Location = Location()
    var start_location: Location = Location()
    var polyline: PolyLine = PolyLine()
    var travel_mode: String = ""
    var maneuver: String = ""
}
