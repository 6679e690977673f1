/*
 * Callback through which the service receives each fix, possibly null.
 */
package com.calsarel.location

import android.location.Location

interface MyLocationListener {
    fun onLocationChanged(location: Location?)
}
