/*
 * Checks two Reuse helpers: distanceBetween returns kilometres, and decodePolyline turns an
 * encoded polyline string into a list of LatLng points.
 */
package com.calsarel.utils

import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReuseTest {

    @Test
    fun distanceIsInKilometres() {
        // Points 0.01 degrees of latitude apart are about 1.1 km apart, within a tolerance of
        // 0.02. The same point gives exactly 0.
        assertEquals(1.1, Reuse.distanceBetween(LatLng(-1.95, 30.06), LatLng(-1.96, 30.06)), 0.02)
        assertEquals(0.0, Reuse.distanceBetween(LatLng(-1.95, 30.06), LatLng(-1.95, 30.06)), 0.0)
    }

    @Test
    fun decodesTheEncodedPolylineFormat() {
        assertEquals(
            listOf(LatLng(38.5, -120.2), LatLng(40.7, -120.95), LatLng(43.252, -126.453)),
            Reuse.decodePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@")
        )
        // An empty string decodes to no points.
        assertEquals(emptyList<LatLng>(), Reuse.decodePolyline(""))
    }
}
