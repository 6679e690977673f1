/*
 * Stand-in for the app's backend (stubs/, see README): the Socket.IO events of the app (names are
 * SocketEventType lowercased). Each user's sockets share the room "user:<id>"; riders also join
 * "riders".
 */
package backend

import com.google.gson.Gson
import io.socket.socketio.server.SocketIoNamespace
import io.socket.socketio.server.SocketIoSocket
import org.json.JSONArray
import org.json.JSONObject

class Sockets(private val store: Store, private val namespace: SocketIoNamespace) {
    private val gson = Gson()

    init {
        namespace.on("connection") { args -> listen(args[0] as SocketIoSocket) }
    }

    private fun json(vararg fields: Pair<String, Any?>) = JSONObject(gson.toJson(mapOf(*fields)))

    private fun toUser(id: Int, event: String, payload: JSONObject) =
        namespace.broadcast(arrayOf("user:$id"), event, arrayOf(payload))

    // To the users' own rooms: a socket's broadcast to the others stalls this server's clients.
    private fun toUsers(users: List<User>, event: String, payload: JSONObject) =
        namespace.broadcast(synchronized(store) { users.map { "user:${it.id}" } }.toTypedArray(), event, arrayOf(payload))

    private fun JSONArray?.joined() = (0 until (this?.length() ?: 0)).joinToString(", ") { this!!.getString(it) }

    private fun SocketIoSocket.handle(event: String, handler: (JSONObject, User) -> Unit) = on(event) { args ->
        try {
            val payload = args[0] as JSONObject
            handler(payload, store.user(payload.getInt("user_id")))
        } catch (e: Exception) {
            println("$event failed: $e")
        }
    }

    private fun listen(socket: SocketIoSocket) {
        var who: User? = null
        socket.on("disconnect") { who?.let { synchronized(store) { it.is_online = 0 } } }

        socket.handle("online") { payload, user ->
            who = user
            socket.joinRoom("user:${user.id}")
            if (user.user_type != 2) socket.joinRoom("riders")
            synchronized(store) { user.is_online = if (payload.optBoolean("status", true)) 1 else 0 }
            toUsers(store.users.filter { it.id != user.id }, "online", json("user_id" to user.id, "status" to (user.is_online == 1)))
        }

        socket.handle("location") { payload, user ->
            synchronized(store) {
                user.latitude = payload.getDouble("latitude")
                user.longitude = payload.getDouble("longitude")
                user.location = payload.optString("location")
            }
        }

        socket.handle("declare_emergency") { payload, patient ->
            val trip = store.newTrip(patient, payload.optJSONArray("emergency").joined(), payload.optJSONArray("info").joined(), payload.getInt("user_type"))
            // One payload for both: the patient reads data.id, riders read who declared what.
            namespace.broadcast(arrayOf("user:${patient.id}", "riders"), "declare_emergency", arrayOf(json(
                "status" to true, "message" to "Your emergency has been declared",
                "data" to mapOf("id" to trip.id, "user_id" to patient.id, "fname" to patient.fname, "lname" to patient.lname,
                    "emergency" to trip.emergency, "photo" to patient.photo, "info" to trip.info)
            )))
        }

        socket.handle("accept_trip") { payload, rider ->
            val trip = store.trip(payload.getInt("trip_id"))
            val taken = synchronized(store) {
                if (trip.status != "0") {
                    true
                } else {
                    trip.status = "1"
                    trip.rider_status = "1"
                    trip.rider_id = rider.id
                    trip.amount = payload.optDouble("amount", 0.0)
                    trip.updated_at = now()
                    false
                }
            }
            if (taken) {
                socket.send("accept_trip", json("status" to false, "worked" to false, "message" to "This emergency has already been taken"))
                return@handle
            }
            socket.send("accept_trip", json("status" to false, "worked" to true, "message" to "You accepted the emergency"))
            toUser(trip.patient_id, "accept_trip", json(
                "status" to true, "worked" to false, "message" to "${rider.fname} ${rider.lname} is on the way",
                "data" to mapOf("patient_id" to trip.patient_id, "trip_id" to trip.id, "amount" to trip.amount.toInt(),
                    "id" to rider.id, "fname" to rider.fname, "lname" to rider.lname)
            ))
            toUsers(store.users.filter { it.user_type != 2 && it.id != rider.id }, "accept_trip",
                json("status" to true, "worked" to false, "message" to "The emergency has been taken"))
        }

        socket.handle("cancel_trip") { payload, patient ->
            val trip = store.trip(payload.getInt("trip_id"))
            synchronized(store) {
                trip.status = "2"
                trip.reason = payload.optString("reason")
                trip.updated_at = now()
            }
            namespace.broadcast(arrayOf("riders"), "cancel_trip", arrayOf(json(
                "status" to true, "user_id" to patient.id, "fname" to patient.fname, "lname" to patient.lname,
                "emergency" to trip.emergency, "info" to trip.info
            )))
        }

        socket.handle("reject_trip") { payload, rider ->
            val trip = store.trip(payload.getInt("trip_id"))
            synchronized(store) {
                if (trip.rider_id == rider.id) trip.rider_status = "0" else trip.uninterested += rider.id
                trip.reason = payload.optString("reason")
                trip.updated_at = now()
            }
        }

        socket.handle("complete_trip") { payload, _ ->
            val trip = store.trip(payload.getInt("trip_id"))
            synchronized(store) {
                trip.completed = 1
                trip.updated_at = now()
            }
        }

        socket.handle("message") { payload, sender ->
            val message = store.newMessage(store.trip(payload.getInt("trip_id")), sender.id, payload.getString("message"))
            val sent = json("status" to true, "message" to "Message sent",
                "data" to mapOf("sender" to message.sender, "receiver" to message.receiver, "message" to message.message))
            namespace.broadcast(arrayOf("user:${message.sender}", "user:${message.receiver}"), "message", arrayOf(sent))
        }
    }
}
