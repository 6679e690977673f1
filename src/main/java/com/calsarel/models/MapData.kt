/*
 * Route container whose routes list starts empty rather than null.
 */
package com.calsarel.models

class MapData {
    var routes = ArrayList<Routes>()
}
