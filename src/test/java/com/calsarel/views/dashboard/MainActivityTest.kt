/*
 * Checks MainActivity's dashboard for patients and riders: the tabs the ChipNavigationBar shows,
 * how menu taps and the ViewPager stay in step, what back presses do, and where an open trip sends
 * the user on start. The helpers read the bar's children as labels, tap menu items by id and read
 * the pager's current page. open builds a fresh, fully set-up activity. The trip test changes the
 * trip through other phones on the socket and opens the dashboard again after each change, because
 * the routing is checked on start.
 */
package com.calsarel.views.dashboard

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.location.LocationService
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.views.request.ActiveEmergencyActivity
import com.calsarel.views.request.RequestActivity
import com.ismaeldivita.chipnavigation.ChipNavigationBar
import host.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup runs create, start and resume, so the returned screen is live.
     */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun tabs(activity: MainActivity): List<String> {
        val menu = activity.findViewById<ChipNavigationBar>(R.id.menu)
        // Labels are read from the bar's children in order, so the comparison also checks the tab
        // order.
        return (0 until menu.childCount).map { (menu.getChildAt(it) as TextView).text.toString() }
    }

    private fun tap(activity: MainActivity, item: Int) =
        activity.findViewById<ChipNavigationBar>(R.id.menu).findViewById<View>(item).performClick()

    private fun page(activity: MainActivity) = activity.findViewById<ViewPager>(R.id.viewPager).currentItem

    @Test
    fun patientDashboardGoesOnlineAndReportsItsPlace() {
        val me = Host.newPatient()
        Device.place(-1.9501, 30.0588, "KN 5 Rd, Kigali")
        val activity = open()

        assertEquals(listOf("Home", "Search", "Activity", "Profile"), tabs(activity))
        tap(activity, R.id.history)
        // History is the third tab for a patient, which is page index 2.
        assertEquals(2, page(activity))
        // The sync works both ways: a tap moves the pager, and setting the page selects the
        // matching menu item.
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertEquals(R.id.search, activity.findViewById<ChipNavigationBar>(R.id.menu).getSelectedItemId())

        // The dashboard must send the fix to the server. The list from /user must hold this user's
        // id with the latitude placed above.
        Host.waitUntil {
            Host.call("GET", "/user?userType=2", token = me.token).getAsJsonArray("data")
                .any { it.asJsonObject["id"].asInt == me.data!!.id && it.asJsonObject["latitude"].asDouble == -1.9501 }
        }
        assertEquals("KN 5 Rd, Kigali", AppSharedPreferences(activity).getCurrentLocation().name)
        // The dashboard also starts LocationService, which is read as the next service the
        // application started.
        assertEquals(LocationService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component!!.className)
    }

    @Test
    fun riderDashboardHasNoSearchTab() {
        Host.loginAs("250788000101")
        val activity = open()
        // A rider has no Search tab, so Profile is page 2 here and not 3.
        assertEquals(listOf("Home", "Activity", "Profile"), tabs(activity))
        tap(activity, R.id.profile)
        assertEquals(2, page(activity))
    }

    @Test
    fun backGoesHomeFirstThenTwoQuickPressesExit() {
        Host.newPatient()
        val activity = open()
        tap(activity, R.id.profile)
        // From another tab, the first back press returns to Home and does not finish the activity.
        activity.onBackPressed()
        assertEquals(0, page(activity))
        assertFalse(activity.isFinishing)
        // On Home, one press only shows the toast; the following press finishes the activity.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.press_once_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun openTripReopensItsScreen() {
        // A second connection under the new patient's phone declares the trip. The trip id comes
        // back in the data of the declare_emergency reply.
        val patient = Host.OtherPhone(Host.newPatient().data!!.phone)
        patient.emit("declare_emergency", "emergency" to listOf("Accident"), "info" to listOf<String>(), "user_type" to 1)
        Host.waitUntil { patient.receivedOn("declare_emergency").isNotEmpty() }
        val tripId = patient.receivedOn("declare_emergency").single().getJSONObject("data").getInt("id")

        var activity = open()
        // The route is chosen after the screen starts, so the test waits until an intent is
        // queued, peeking without removing it.
        Host.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(RequestActivity::class.java.name, request.component!!.className)
        // A trip that no rider has accepted reopens the request screen, with existing set and the
        // trip's id.
        assertTrue(request.getBooleanExtra("existing", false))
        assertEquals(tripId, request.getIntExtra("trip_id", 0))

        val rider = Host.OtherPhone("250788000102")
        rider.emit("accept_trip", "trip_id" to tripId, "amount" to 1500)
        Host.waitUntil { rider.receivedOn("accept_trip").isNotEmpty() }
        // Once a rider has accepted, a fresh dashboard for the patient routes to
        // ActiveEmergencyActivity instead.
        activity = open()
        Host.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(ActiveEmergencyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The rider who accepted is routed to the same screen.
        Host.loginAs("250788000102")
        activity = open()
        Host.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(ActiveEmergencyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Completing the trip and closing both connections leaves no open trip for later tests.
        rider.emit("complete_trip", "trip_id" to tripId)
        patient.leave()
        rider.leave()
    }
}
