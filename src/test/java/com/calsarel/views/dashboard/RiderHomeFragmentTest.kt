/*
 * Checks a rider's RiderHomeFragment. Its list follows open requests on the socket as they are
 * declared and cancelled, each row gets a map marker, and tapping a row opens
 * DriverRequestActivity with that request. Patients register and declare through their own
 * connections: the request with type 3 must show and the one with type 1 must not. The rider logs
 * in before MainActivity is built. At the end the screen is rebuilt and the socket must hold no
 * listeners for three events.
 */
package com.calsarel.views.dashboard

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.models.PatientResponseData
import com.calsarel.utils.SocketHandler
import com.calsarel.views.request.DriverRequestActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.gson.Gson
import host.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RiderHomeFragmentTest {

    @Test
    fun openRequestsOfTheRidersTypeFollowTheSocketAndOpenTheDriverRequest() {
        val first = Host.OtherPhone(Host.registerPatient())
        first.declare(-1.9501, 30.0588, 3)
        val elsewhere = Host.OtherPhone(Host.registerPatient())
        elsewhere.declare(-1.9501, 30.0588, 1)
        Host.loginAs("250788000103")
        Device.place(-1.9441, 30.0619, "KN 4 Ave, Kigali")
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = screen.get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<RiderHomeFragment>().single()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Each row's name is the first and last name joined by a space, as the checks below build
        // it.
        fun names() = Host.rows(list).map { it.findViewById<TextView>(R.id.name).text.toString() }

        Host.waitUntil { names().contains(first.login.data!!.let { "${it.fname} ${it.lname}" }) }
        // This is checked only after the first request shows, so the list has loaded when the
        // other request's absence is read.
        assertEquals(false, names().contains(elsewhere.login.data!!.let { "${it.fname} ${it.lname}" }))
        var map: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.google_map_location) as SupportMapFragment).getMapAsync { map = it }
        // Markers with an icon are taken as request markers. Their count must equal the number of
        // rows, so every listed request is drawn.
        Host.waitUntil { map != null && map!!.markers.count { it.icon != null } == names().size }

        val second = Host.OtherPhone(Host.registerPatient())
        // This request is declared after the list is up, so it can only appear if the fragment
        // follows declare_emergency on the socket.
        second.declare(-1.9520, 30.0600, 3)
        Host.waitUntil { names().contains(second.login.data!!.let { "${it.fname} ${it.lname}" }) }
        // The trip id is read from the last declare_emergency reply that the first patient
        // received.
        first.emit("cancel_trip", "trip_id" to first.receivedOn("declare_emergency").last().getJSONObject("data").getInt("id"), "reason" to "Found another way")
        Host.waitUntil { !names().contains(first.login.data!!.let { "${it.fname} ${it.lname}" }) }

        // The row is found by last name, because the test does not rely on the list order.
        val row = Host.rows(list).single { it.findViewById<TextView>(R.id.name).text.toString().endsWith(second.login.data!!.lname) }
        row.performClick()
        val open = Host.started(activity).single { it.component?.className == DriverRequestActivity::class.java.name }
        // The data extra is JSON of PatientResponseData, and its patient_id must be the second
        // patient's.
        assertEquals(second.id, Gson().fromJson(open.getStringExtra("data"), PatientResponseData::class.java).patient_id)

        // Once the screen is rebuilt (a rotation), the old one no longer listens to its socket.
        val socket = SocketHandler.get()
        screen.recreate()
        assertTrue(listOf("cancel_trip", "declare_emergency", "online").all { socket.listeners(it).isEmpty() })
        // The two requests still open are cancelled so none stays open for other tests.
        listOf(second, elsewhere).forEach { it.emit("cancel_trip", "trip_id" to it.receivedOn("declare_emergency").last().getJSONObject("data").getInt("id"), "reason" to "") }
        listOf(first, elsewhere, second).forEach { it.leave() }
    }
}
