/*
 * The host's part of the device (stubs/, see README): Robolectric is the app's host here, and
 * this gives its device what a phone would have, a location fix and an address for it.
 */
package host

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import java.util.Locale
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object Device {

    /** Grants the location permissions, then reports this place and its address from the GPS. */
    fun place(latitude: Double, longitude: Double, address: String) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(Geocoder(app)).setFromLocation(listOf(Address(Locale.getDefault()).apply {
            setAddressLine(0, address)
            this.latitude = latitude
            this.longitude = longitude
        }))
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
    }
}
