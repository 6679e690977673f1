/*
 * Drives the trip history tab of MainActivity for a new patient. It first expects the noData view,
 * then makes three trips through other phones on the socket and pulls to refresh. The three trips
 * are one cancelled, one accepted at 1500 and then completed, and one left pending. The rows are
 * expected newest first, each with a status, an amount in RWF and a date in a fixed pattern.
 */
package com.calsarel.views.dashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calsarel.Host
import com.calsarel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivitiesFragmentTest {

    @Test
    fun noDataFirstThenPullToRefreshShowsTheTripsWithStatusAmountAndDate() {
        val me = Host.newPatient()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val history = main.supportFragmentManager.fragments.filterIsInstance<ActivitiesFragment>().single().requireView()
        Host.waitUntil { history.findViewById<View>(R.id.noData).visibility == View.VISIBLE }

        // This is a second connection under the patient's own phone number, so the trips it
        // declares belong to the logged-in user.
        val phone = Host.OtherPhone(me.data!!.phone)
        val cancelled = phone.declare(-1.95, 30.06, 1)
        phone.emit("cancel_trip", "trip_id" to cancelled, "reason" to "")
        val accepted = phone.declare(-1.95, 30.06, 1)
        val rider = Host.OtherPhone("250788000101")
        rider.emit("accept_trip", "trip_id" to accepted, "amount" to 1500)
        // The accept must be answered before complete_trip is sent, so the two events reach the
        // server in that order.
        Host.waitUntil { rider.receivedOn("accept_trip").isNotEmpty() }
        rider.emit("complete_trip", "trip_id" to accepted)
        phone.declare(-1.95, 30.06, 1)
        // Waiting until the server counts all three trips keeps the refresh from loading a partial
        // list.
        Host.waitUntil { Host.call("GET", "/trip/trips?offset=0&items=20", token = me.token)["count"].asInt == 3 }

        val swipe = history.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitUntil { Host.rows(list).size == 3 && !swipe.isRefreshing }
        fun column(id: Int) = Host.rows(list).map { it.findViewById<TextView>(id).text.toString() }
        // The list is newest first: the last trip declared, still pending, heads it, and the first
        // trip, cancelled, ends it.
        assertEquals(listOf("Pending", "Accepted", "Cancelled"), column(R.id.status))
        // Only the accepted trip carries an amount, shown as 1,500 with a grouping comma. The
        // other two show 0.
        assertEquals(listOf("0 RWF", "1,500 RWF", "0 RWF"), column(R.id.amount))
        // The pattern is a one- or two-digit day, a three-letter month and a four-digit year, then
        // a 12-hour time with AM or PM.
        assertTrue(column(R.id.date).all { it.matches(Regex("\\d{1,2} [A-Z][a-z]{2} \\d{4} \\d{2}:\\d{2} (AM|PM)")) })
        assertEquals(View.GONE, history.findViewById<View>(R.id.noData).visibility)
        // Both extra connections are closed so they do not carry over into later tests.
        phone.leave()
        rider.leave()
    }
}
