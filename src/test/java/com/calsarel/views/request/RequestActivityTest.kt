/*
 * Tests the patient's request screen. Setup makes a new patient, places the device and waits until
 * MainActivity has cached cancel reasons. It then opens RequestActivity with one emergency type,
 * one additional info and ride 1, and waits until the server reports a current emergency. The
 * tests check the declared trip's fields, the rider markers on the map, and cancelling with a
 * reason. They also check a cancel made before the declare reply arrives, and a rider's accept
 * opening ActiveEmergencyActivity. Server state is read back over HTTP through openTrip and other
 * calls, not from the screen.
 */
package com.calsarel.views.request

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.models.LoginResponse
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.utils.SocketHandler
import com.calsarel.views.dashboard.MainActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.gson.JsonObject
import host.Device
import io.socket.thread.EventThread
import java.util.concurrent.CountDownLatch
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
class RequestActivityTest {
    private lateinit var me: LoginResponse
    private lateinit var activity: RequestActivity

    @Before
    fun declare() {
        me = Host.newPatient()
        Device.place(-1.9501, 30.0588, "KN 5 Rd, Kigali")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The cancel test picks row 1 of the reason list, so the cached reasons must exist before
        // the request screen opens.
        Host.waitUntil { AppSharedPreferences(main).cancelReasons.isNotEmpty() }
        val intent = Intent(RuntimeEnvironment.getApplication(), RequestActivity::class.java)
            .putStringArrayListExtra("emergencyType", arrayListOf("Accident"))
            .putStringArrayListExtra("additionalInfo", arrayListOf("Child"))
            .putExtra("selected", 1)
        activity = Robolectric.buildActivity(RequestActivity::class.java, intent).setup().get()
        Host.waitUntil { openTrip() != null }
        Thread.sleep(300)
    }

    /**
     * Returns null while data is absent or JSON null, which lets setup poll until the declare is
     * stored.
     */
    private fun openTrip(): JsonObject? =
        Host.call("GET", "/trip/current_emergency", token = me.token)["data"]?.takeUnless { it.isJsonNull }?.asJsonObject

    @Test
    fun declaresTheEmergencyAndShowsRidersOfTheChosenType() {
        val trip = openTrip()!!
        assertEquals("Accident", trip["emergency"].asString)
        assertEquals("Child", trip["info"].asString)
        assertEquals(1, trip["user_type"].asInt)

        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.google_map_location) as SupportMapFragment).getMapAsync { map = it }
        Host.waitUntil { map != null && map!!.markers.any { it.icon != null } }
        val riders = Host.call("GET", "/user?userType=1", token = me.token).getAsJsonArray("data").size()
        // Only markers with an icon are counted, and their number must equal the users of type 1
        // the server lists.
        assertEquals(riders, map!!.markers.count { it.icon != null })
        assertEquals("Searching for Calsarel", activity.findViewById<android.widget.TextView>(R.id.searchLabel).text.toString())
    }

    @Test
    fun cancelWithAReasonCancelsTheTripAndCloses() {
        val tripId = openTrip()!!["id"].asInt
        activity.findViewById<View>(R.id.btnCancel).performClick()
        ShadowLooper.idleMainLooper()
        // Continue stays hidden until a reason row is chosen.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnCancelContinue).visibility)
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).performClick()
        activity.findViewById<View>(R.id.btnCancelContinue).performClick()
        Host.yes()
        Host.waitUntil {
            Host.call("GET", "/trip?id=$tripId", token = me.token)["data"].asJsonObject.let {
                // Status "2" together with the text of reason row 1 is what shows the cancel
                // reached the server.
                it["status"].asString == "2" && it["reason"].asString == "Too far away"
            }
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aCancelBeforeTheDeclareReplyWaitsForItAndTheClosedScreenStopsListening() {
        // Baseline for the listener check after the second screen is destroyed.
        val listening = SocketHandler.get().listeners("accept_trip").size
        // The sockets' thread is held until the cancel is made, so the declare reply comes after it.
        val held = CountDownLatch(1)
        // Blocks the socket event thread on the latch until countDown below releases it.
        EventThread.exec { held.await() }
        // A second screen built from the same intent declares a second trip, so the patient ends
        // with two trips: the one from setup and this one.
        val again = Robolectric.buildActivity(RequestActivity::class.java, activity.intent).setup()
        again.get().findViewById<View>(R.id.back).performClick()
        Host.yes()
        // The latch is released only after the back press and confirm, so any declare reply is
        // processed after the cancel.
        held.countDown()
        Host.waitUntil {
            // The wait ends when exactly two trips exist and the first one listed has status "2".
            Host.call("GET", "/trip/trips", token = me.token).getAsJsonArray("data").let { it.size() == 2 && it[0].asJsonObject["status"].asString == "2" }
        }
        // Once this screen is destroyed, the accept_trip listener count must be back at the
        // baseline.
        again.pause().stop().destroy()
        assertEquals(listening, SocketHandler.get().listeners("accept_trip").size)
    }

    @Test
    fun aRiderAcceptingOpensTheActiveEmergency() {
        val tripId = openTrip()!!["id"].asInt
        val rider = Host.OtherPhone("250788000101")
        rider.emit("accept_trip", "trip_id" to tripId, "amount" to 2000)
        // Waits for the text ending "is on the way" that follows the rider's accept.
        Host.waitUntil { Host.texts(activity).any { it.endsWith("is on the way") } }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val active = Host.started(activity).single { it.component?.className == ActiveEmergencyActivity::class.java.name }
        assertTrue(active.getStringExtra("data")!!.contains("\"id\":$tripId,"))
        // Completing the trip from the rider's phone leaves no open emergency behind.
        rider.emit("complete_trip", "trip_id" to tripId)
        rider.leave()
    }
}
