/*
 * Tests the rider-side screen for a patient's open trip. Setup declares a trip from a second phone
 * acting as the patient, logs in as a rider and places the device near the trip. It then opens
 * DriverRequestActivity with that trip's entry from /trip/patients as its "data" extra. The tests
 * cover the patient's name, the trip label, the fare computed from the device-to-trip distance,
 * and the routed line on the map. They also cover accepting, which sends the patient accept_trip
 * with that fare and starts ActiveEmergencyActivity, rejecting with a reason, and accepting a trip
 * another rider already took. close cancels the trip and disconnects the patient after every test.
 */
package com.calsarel.views.request

import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.models.LoginResponse
import com.calsarel.views.dashboard.MainActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import host.Device
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DriverRequestActivityTest {
    private lateinit var patient: Host.OtherPhone
    private lateinit var rider: LoginResponse
    private lateinit var activity: DriverRequestActivity
    /**
     * Id returned by declare; used to find the trip in lists and to cancel it in close.
     */
    private var tripId = 0

    @Before
    fun open() {
        patient = Host.OtherPhone(Host.registerPatient())
        tripId = patient.declare(-1.95, 30.06, 3)
        rider = Host.loginAs("250788000103")
        // The device is 0.01 degree of latitude south of the declared point, on the same
        // longitude, which gives the distance used for the fare.
        Device.place(-1.96, 30.06, "KN 2 Ave, Kigali")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // single fails if the trip is missing from the rider's list or appears twice.
        val open = Host.call("GET", "/trip/patients?offset=0&items=20", token = rider.token).getAsJsonArray("data")
            .single { it.asJsonObject["trip_id"].asInt == tripId }
        val intent = Intent(RuntimeEnvironment.getApplication(), DriverRequestActivity::class.java).putExtra("data", open.toString())
        activity = Robolectric.buildActivity(DriverRequestActivity::class.java, intent).setup().get()
    }

    @After
    fun close() {
        patient.emit("cancel_trip", "trip_id" to tripId, "reason" to "")
        patient.leave()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsThePatientTheFareAndTheRouteThenAcceptOpensTheActiveEmergency() {
        assertEquals("${patient.login.data!!.fname} ${patient.login.data!!.lname}", text(R.id.name))
        // The label is "#A00" followed by the id, so trip 42 shows as "#A0042".
        assertEquals("#A00$tripId", text(R.id.tripId))
        assertEquals("Accident", text(R.id.emergency))
        val metres = FloatArray(1).also { Location.distanceBetween(-1.96, 30.06, -1.95, 30.06, it) }[0]
        // Fare is 1500 per km, rounded up: for example, 1105 m gives ceil(1.105 × 1500) =
        // ceil(1657.5) = 1658.
        val fare = ceil(metres / 1000.0 * 1500).toInt()
        // "%,d" groups thousands, so 1658 is expected as "1,658 RWF" in an English locale.
        Host.waitUntil { text(R.id.amount) == "%,d RWF".format(fare) }
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.google_map_location) as SupportMapFragment).getMapAsync { map = it }
        // More than two points is required, so a straight segment joining only the two ends does
        // not pass.
        Host.waitUntil { map != null && map!!.polylines.any { it.points.size > 2 } }

        activity.findViewById<View>(R.id.btnAccept).performClick()
        Host.yes()
        Host.waitUntil { patient.receivedOn("accept_trip").isNotEmpty() }
        assertEquals(fare, patient.receivedOn("accept_trip").single().getJSONObject("data").getInt("amount"))
        Host.waitUntil { Host.texts(activity).contains("You accepted the emergency") }
        // Lets delayed main-thread work, such as starting the next screen, run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val active = Host.started(activity).single { it.component?.className == ActiveEmergencyActivity::class.java.name }
        // The trailing comma keeps id 12 from matching "\"id\":123".
        assertTrue(active.getStringExtra("data")!!.contains("\"id\":$tripId,"))
    }

    @Test
    fun rejectWithAReasonTurnsTheTripDown() {
        activity.findViewById<View>(R.id.btnCancel).performClick()
        // Picks the second reason in the list.
        Host.rows(activity.findViewById<RecyclerView>(R.id.recyclerView))[1].performClick()
        activity.findViewById<View>(R.id.btnCancelContinue).performClick()
        Host.yes()
        // Polls the server until the trip is gone from this rider's open list.
        Host.waitUntil { Host.call("GET", "/trip/patients?offset=0&items=20", token = rider.token).getAsJsonArray("data").none { it.asJsonObject["trip_id"].asInt == tripId } }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTripTakenByAnotherRiderIsRefusedAndClosesTheScreen() {
        val other = Host.OtherPhone("250788000104")
        // The other rider accepts first, and its reply is awaited, so the server has the trip
        // taken before this screen's accept.
        other.emit("accept_trip", "trip_id" to tripId, "amount" to 1000)
        Host.waitUntil { other.receivedOn("accept_trip").isNotEmpty() }
        activity.findViewById<View>(R.id.btnAccept).performClick()
        Host.yes()
        Host.waitUntil { Host.texts(activity).contains("This emergency has already been taken") }
        Host.waitUntil { activity.isFinishing }
        // The other rider completes the trip before leaving; close still sends the patient's
        // cancel afterwards.
        other.emit("complete_trip", "trip_id" to tripId)
        other.leave()
    }
}
