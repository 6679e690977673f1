/*
 * Holds a route's list of legs, which is empty until filled.
 */
package com.calsarel.models

class Routes {
    var legs: ArrayList<Legs> = ArrayList()
}
