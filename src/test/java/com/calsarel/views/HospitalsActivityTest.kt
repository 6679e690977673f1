/*
 * Opens HospitalsActivity with the device at a set place and reads its GoogleMap through the
 * SupportMapFragment. It checks that the camera is centred on the device's place. It then moves
 * the device and checks the next fix: exactly one untitled marker, the user's, stands at the new
 * place, and the titled hospital markers appear in the listed order.
 */
package com.calsarel.views

import com.calsarel.Host
import com.calsarel.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import host.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HospitalsActivityTest {

    @Test
    fun showsTheUsersPlaceAndTheHospitalsOnTheMap() {
        Host.useBackend()
        Device.place(-1.9441, 30.0619, "KN 4 Ave, Kigali")
        val activity = Robolectric.buildActivity(HospitalsActivity::class.java).setup().get()
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.google_map_location) as SupportMapFragment).getMapAsync { map = it }
        Host.waitUntil { map != null && map!!.markers.isNotEmpty() }
        assertEquals(LatLng(-1.9441, 30.0619), map!!.cameraPosition.target)

        // The hospitals are drawn with the next fix once they have arrived; the user's marker moves.
        Thread.sleep(500)
        Device.place(-1.9536, 30.0937, "KG 544 St, Kigali")
        Host.waitUntil { map!!.markers.any { it.title != null } }
        // Only the user's marker is untitled. Exactly one remains, at the second fix, so the first
        // marker was moved and not left beside a new one.
        assertEquals(listOf(LatLng(-1.9536, 30.0937)), map!!.markers.filter { it.title == null }.map { it.position })
        assertEquals(
            listOf("University Teaching Hospital of Kigali", "King Faisal Hospital", "Kibagabaga Hospital"),
            map!!.markers.mapNotNull { it.title }
        )
    }
}
