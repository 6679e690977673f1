/*
 * Drives the chat screen of a Robolectric-built app against a live backend, with a second phone
 * playing the rider. A patient declares a trip, the rider accepts it and sends two messages, and
 * then the patient's session opens ChatActivity with the rider's JSON in the "data" extra. The
 * test checks the title and that both received messages show as ReceiverViewHolder rows. It also
 * checks that a blank send adds nothing, that a real send clears the input and adds one own-side
 * row, and that the rider's phone receives it. Counts of "message" listeners on
 * SocketHandler.get() are compared before the chat opens and after it is destroyed.
 */
package com.calsarel.views.request

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.adapter.MessagesAdapter
import com.calsarel.utils.SocketHandler
import com.calsarel.views.dashboard.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    @Test
    fun theTripsMessagesOwnOnTheRightAndSendingReloads() {
        val patient = Host.OtherPhone(Host.registerPatient())
        val rider = Host.OtherPhone("250788000104")
        val tripId = patient.declare(-1.95, 30.06, 3)
        rider.emit("accept_trip", "trip_id" to tripId, "amount" to 900)
        // Waiting for the rider's own accept_trip reply puts the accept ahead of the two messages.
        Host.waitUntil { rider.receivedOn("accept_trip").isNotEmpty() }
        rider.emit("message", "trip_id" to tripId, "message" to "I am on my way")
        rider.emit("message", "trip_id" to tripId, "message" to "Two minutes away")

        Host.loginAs(patient.login.data!!.phone)
        // MainActivity is set up before the listener count is read, so the baseline already holds
        // whatever the dashboard registers.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val riderData = """{"tripId":$tripId,"id":${rider.id},"fname":"Claude","lname":"Nshuti","phone":"250788000104","photo":null}"""
        // Baseline for the check after the screen is destroyed.
        val listening = SocketHandler.get().listeners("message").size
        val screen = Robolectric.buildActivity(ChatActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("data", riderData)).setup()
        val chat = screen.get()
        assertEquals("Claude Nshuti", chat.findViewById<TextView>(R.id.title).text.toString())
        val list = chat.findViewById<RecyclerView>(R.id.messages)
        // Rebuilt on each call because rows are added while the test runs.
        fun bubbles() = Host.rows(list).map { list.getChildViewHolder(it) }

        Host.waitUntil { bubbles().size == 2 }
        assertTrue(bubbles().all { it is MessagesAdapter.ReceiverViewHolder })

        val input = chat.findViewById<EditText>(R.id.messageInput)
        // A blank message is clicked first; the later wait for exactly three rows, two received
        // and one sent, shows it adds no row.
        input.setText("   ")
        chat.findViewById<View>(R.id.sendMsg).performClick()
        input.setText("Please hurry")
        chat.findViewById<View>(R.id.sendMsg).performClick()
        assertEquals("", input.text.toString())
        Host.waitUntil { bubbles().size == 3 }
        val mine = bubbles().last() as MessagesAdapter.ViewHolder
        assertEquals("Please hurry", mine.binding.message.text.toString())
        // The rider's first message is grouped with the second, which ends the group with a tail.
        val received = bubbles().take(2).map { shadowOf((it as MessagesAdapter.ReceiverViewHolder).binding.message.background).createdFromResId }
        assertEquals(listOf(R.drawable.bubble_left, R.drawable.bubble_left_tail), received)
        Host.waitUntil { rider.receivedOn("message").any { it.getJSONObject("data").getString("message") == "Please hurry" } }
        // The rider sees its own two messages plus "Please hurry", so the blank send never reached
        // the socket.
        assertEquals(3, rider.receivedOn("message").size)
        // The full teardown order must run before the listener count can return to the baseline.
        screen.pause().stop().destroy()
        assertEquals(listening, SocketHandler.get().listeners("message").size)

        // Cancelling and disconnecting both phones leaves no open trip for later tests.
        patient.emit("cancel_trip", "trip_id" to tripId, "reason" to "")
        patient.leave()
        rider.leave()
    }
}
