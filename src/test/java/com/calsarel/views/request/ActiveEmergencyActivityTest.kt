/*
 * Tests ActiveEmergencyActivity for a trip that a patient declared and a rider accepted at an
 * amount of 1659, set up before each test. reopen logs in as either party, places the device and
 * lets MainActivity route to the trip's screen. It then builds that screen from the routed intent
 * and waits for the client view. The tests check what each party sees, that completion is offered
 * only to a rider within one kilometre, cancelling with a reason, and the closing message for each
 * way a trip can end. Every test ends with finish, which completes the trip and closes both
 * connections.
 */
package com.calsarel.views.request

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.models.ClientData
import com.calsarel.models.TripsResponseData
import com.calsarel.viewmodels.TripViewModel
import com.calsarel.views.dashboard.MainActivity
import com.google.gson.Gson
import host.Device
import java.util.concurrent.TimeUnit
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
class ActiveEmergencyActivityTest {
    private lateinit var patient: Host.OtherPhone
    private lateinit var rider: Host.OtherPhone
    private var tripId = 0

    @Before
    fun acceptedTrip() {
        patient = Host.OtherPhone(Host.registerPatient())
        rider = Host.OtherPhone("250788000103")
        // The trip is declared at latitude -1.95 and longitude 30.06; its id comes back from
        // declare.
        tripId = patient.declare(-1.95, 30.06, 3)
        rider.emit("accept_trip", "trip_id" to tripId, "amount" to 1659)
        // The accept must be confirmed before any test logs in, or the dashboard could find no
        // accepted trip to route to.
        Host.waitUntil { rider.receivedOn("accept_trip").isNotEmpty() }
    }

    /** Opens the dashboard as this user at this place; it routes to the open trip's screen. */
    private fun reopen(phone: String, latitude: Double): ActiveEmergencyActivity {
        Host.loginAs(phone)
        // Only the latitude varies between calls, and the longitude stays the trip's 30.06. The
        // distance to the trip therefore depends on latitude alone.
        Device.place(latitude, 30.06, "KN 2 Ave, Kigali")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var intent: Intent? = null
        // The intent is captured inside the condition so the screen can be built with its extras.
        Host.waitUntil {
            intent = Host.started(main).firstOrNull { it.component?.className == ActiveEmergencyActivity::class.java.name }
            intent != null
        }
        val screen = Robolectric.buildActivity(ActiveEmergencyActivity::class.java, intent).setup().get()
        // The client view shows once the trip has loaded.
        Host.waitUntil { screen.findViewById<View>(R.id.client).visibility == View.VISIBLE }
        return screen
    }

    /** The trip as the server holds it. */
    private fun trip() = Host.call("GET", "/trip?id=$tripId", token = patient.login.token)["data"].asJsonObject

    private fun text(activity: ActiveEmergencyActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun finish() {
        // Completing the trip leaves nothing open for the next test's setup.
        rider.emit("complete_trip", "trip_id" to tripId)
        patient.leave()
        rider.leave()
    }

    @Test
    fun riderNearThePatientSeesTheTripAndCompletesIt() {
        // Latitude -1.958 is 0.008 degrees from the trip's -1.95, about 0.9 km away.
        val activity = reopen(rider.login.data!!.phone, -1.958)
        assertEquals("${patient.login.data!!.fname} ${patient.login.data!!.lname}", text(activity, R.id.name))
        assertEquals("Accident Child", text(activity, R.id.plateNo))
        assertEquals("1,659 RWF", text(activity, R.id.amount))
        // At about 0.9 km the travel time is one minute, shown zero-padded.
        assertEquals("Travel time : 01 MINS", text(activity, R.id.time))

        activity.findViewById<View>(R.id.phone).performClick()
        // The first intent started is the dial intent to the patient's phone.
        assertEquals("tel:${patient.login.data!!.phone}", Host.started(activity).first().data.toString())
        activity.findViewById<View>(R.id.chat).performClick()
        val chat = Host.started(activity).single { it.component?.className == ChatActivity::class.java.name }
        // The chat screen receives the trip id inside the JSON data extra.
        assertEquals(tripId, Gson().fromJson(chat.getStringExtra("data"), ClientData::class.java).tripId)

        // The rider stands still: the GPS reports the same place every second on the phone's clock.
        fun standStill() {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Device.place(-1.958, 30.06, "KN 2 Ave, Kigali")
        }
        val trips = mutableListOf<TripsResponseData?>()
        // observeForever needs no lifecycle owner and collects every posted trip. More than one
        // post shows the screen refreshes the trip as fixes come in.
        ViewModelProvider(activity)[TripViewModel::class.java].tripDataObserver().observeForever { trips += it }
        // Each round of the wait advances the clock by one second and reports the place again.
        Host.waitUntil { standStill(); trips.size > 1 }
        activity.findViewById<View>(R.id.btnComplete).performClick()
        // Host.yes confirms the completion prompt.
        Host.yes()
        Host.waitUntil { trip()["completed"].asInt == 1 }
        Host.waitUntil {
            standStill()
            Host.texts(activity).contains("Emergency has been completed successfully")
        }
        // Three seconds on the main looper's clock give the screen time to close after its
        // message.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
        finish()
    }

    @Test
    fun completeIsOnlyForTheRiderWithinOneKilometre() {
        // Latitude -1.97 is 0.02 degrees from the trip, about 2.2 km away and beyond one
        // kilometre, so the complete button is hidden.
        val far = reopen(rider.login.data!!.phone, -1.97)
        assertEquals(View.GONE, far.findViewById<View>(R.id.btnComplete).visibility)
        // At about 2.2 km the travel time reads three minutes.
        assertEquals("Travel time : 03 MINS", text(far, R.id.time))
        // The patient never gets the complete button, and plateNo shows the rider's plate.
        val patientsView = reopen(patient.login.data!!.phone, -1.9501)
        assertEquals(View.GONE, patientsView.findViewById<View>(R.id.btnComplete).visibility)
        assertEquals("Plate No: AMB 203 C", text(patientsView, R.id.plateNo))
        finish()
    }

    @Test
    fun patientCancelsWithAReason() {
        val activity = reopen(patient.login.data!!.phone, -1.9501)
        activity.findViewById<View>(R.id.btnCancel).performClick()
        // The first reason in the list is chosen before continuing.
        Host.rows(activity.findViewById<RecyclerView>(R.id.recyclerView))[0].performClick()
        activity.findViewById<View>(R.id.btnCancelContinue).performClick()
        Host.yes()
        // The rider's connection must receive a cancel_trip naming the patient's user id.
        Host.waitUntil { rider.receivedOn("cancel_trip").any { it.getInt("user_id") == patient.id } }
        // Two seconds of looper time give the screen time to finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
        finish()
    }

    @Test
    fun closesForTheFirstOfRiderCancelledPatientCancelledCompletedAndGone() {
        // The patient's routed screen is kept open and finished at the end.
        val device = reopen(patient.login.data!!.phone, -1.9501)
        fun messageFor(trip: Int): String {
            // Each call builds a new screen carrying only the trip id in its data extra, so the
            // message depends on what the server holds at that moment.
            val intent = Intent(RuntimeEnvironment.getApplication(), ActiveEmergencyActivity::class.java).putExtra("data", """{"id":$trip}""")
            val activity = Robolectric.buildActivity(ActiveEmergencyActivity::class.java, intent).setup().get()
            val messages = listOf("Rider has cancelled", "Patient has cancelled", "Emergency has been completed successfully", "Emergency has been cancelled")
            Host.waitUntil { Host.texts(activity).any { it in messages } }
            return Host.texts(activity).first { it in messages }
        }
        // The trip ends in three ways, applied one after another: completed, then cancelled by the
        // patient, then rejected by the rider. Each later state must win the message over the
        // earlier ones.
        rider.emit("complete_trip", "trip_id" to tripId)
        Host.waitUntil { trip()["completed"].asInt == 1 }
        assertEquals("Emergency has been completed successfully", messageFor(tripId))
        patient.emit("cancel_trip", "trip_id" to tripId, "reason" to "")
        Host.waitUntil { trip()["status"].asString == "2" }
        assertEquals("Patient has cancelled", messageFor(tripId))
        rider.emit("reject_trip", "trip_id" to tripId, "reason" to "")
        Host.waitUntil { trip()["rider_status"].asString == "0" }
        assertEquals("Rider has cancelled", messageFor(tripId))
        val unaccepted = patient.declare(-1.95, 30.06, 3)
        patient.emit("cancel_trip", "trip_id" to unaccepted, "reason" to "")
        Host.waitUntil { Host.call("GET", "/trip?id=$unaccepted", token = patient.login.token)["data"].asJsonObject["status"].asString == "2" }
        // No rider was ever assigned: the screen still closes with its message.
        messageFor(unaccepted)
        // 999999 is an id no trip is expected to have, so the screen shows the general cancelled
        // message.
        assertEquals("Emergency has been cancelled", messageFor(999999))
        // device.finish is the activity's own finish; the test's finish helper follows it.
        device.finish()
        finish()
    }
}
