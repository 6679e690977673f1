/*
 * The host's part of the device (stubs/, see README): Robolectric is the app's host here, and
 * this gives its device what a phone would have, a location fix and an address for it (the
 * device's geocoder, registered in robolectric.properties, knows the places it was given).
 */
package host

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import java.io.IOException
import java.util.Locale
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object Device {
    private val places = mutableListOf<Address>()

    /** Whether the device has a network; without one its geocoder cannot look places up. */
    var online = true

    /**
     * Grants the location permissions (and the ones a phone grants at install), then reports this
     * place and its address from the GPS.
     */
    fun place(latitude: Double, longitude: Double, address: String) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE)
        places += Address(Locale.getDefault()).apply {
            setAddressLine(0, address)
            this.latitude = latitude
            this.longitude = longitude
        }
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
    }

    /** The addresses of the places given, nearest first. */
    fun addresses(latitude: Double, longitude: Double, max: Int): List<Address> =
        places.sortedBy { (it.latitude - latitude) * (it.latitude - latitude) + (it.longitude - longitude) * (it.longitude - longitude) }.take(max)
}

@Implements(Geocoder::class)
class DeviceGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        if (Device.online) Device.addresses(latitude, longitude, maxResults) else throw IOException("Service not available")
}
