/*
 * Coordinate pair held as strings, both empty until assigned, so callers parse before numeric use.
 */
package com.calsarel.models

class Location {
    var lat = ""
    var lng = ""
}
