/*
 * Callback contract that hands one LatLng coordinate to its implementer.
 */
package com.calsarel.network

import com.google.android.gms.maps.model.LatLng

interface LocationInterface {

    fun location(location: LatLng)

}
