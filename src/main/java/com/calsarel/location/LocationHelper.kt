package com.calsarel.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager

/**
 * Hands the device's location fixes to a listener: the last known fix first, then every update,
 * from each enabled provider. The caller holds the location permission.
 */
class LocationHelper {

    @SuppressLint("MissingPermission")
    fun startListeningUserLocation(context: Context, listener: MyLocationListener) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.getLastKnownLocation(provider)?.let { listener.onLocationChanged(it) }
                locationManager.requestLocationUpdates(provider, 5000L, 0f) { listener.onLocationChanged(it) }
            }
        }
    }
}
