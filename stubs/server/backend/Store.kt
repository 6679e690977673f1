/*
 * Stand-in for the app's backend (stubs/, see README): the in-memory state of the server, loaded
 * from the plain seed file (riders, a patient, hospitals, emergency types, extra info and cancel
 * reasons). Every change the app makes through REST or the socket lands here.
 */
package backend

import com.google.gson.Gson
import java.io.File
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID

fun now(): String = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()

class User(
    var id: Int = 0,
    var fname: String = "",
    var lname: String = "",
    var email: String = "",
    var phone: String = "",
    var dob: String = "",
    var gender: String = "",
    var condition: String = "",
    var contact_name: String = "",
    var contact_phone: String? = null,
    var contact_relationship: String = "",
    var photo: String? = null,
    var user_type: Int = 2,
    var uuid: String? = null,
    var is_active: Int = 1,
    var is_deleted: Int = 0,
    var is_online: Int = 0,
    var created_at: String = now(),
    var updated_at: String = now(),
    var plate_no: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var location: String? = null,
    var otp: String? = null
) {
    /** The fields of the app's LoginResponseData. */
    fun profile() = mapOf(
        "id" to id, "fname" to fname, "lname" to lname, "email" to email, "phone" to phone, "dob" to dob,
        "gender" to gender, "condition" to condition, "contact_name" to contact_name, "contact_phone" to contact_phone,
        "contact_relationship" to contact_relationship, "photo" to photo, "user_type" to user_type, "uuid" to uuid,
        "is_active" to is_active, "is_deleted" to is_deleted, "is_online" to is_online, "created_at" to created_at,
        "updated_at" to updated_at
    )

    fun simple() = mapOf("id" to id, "fname" to fname, "lname" to lname, "email" to email, "phone" to phone, "plate_no" to plate_no, "photo" to photo)
}

class Trip(
    val id: Int,
    val patient_id: Int,
    val emergency: String,
    val info: String,
    val user_type: Int,
    val latitude: Double?,
    val longitude: Double?,
    val location: String?,
    var rider_id: Int? = null,
    var status: String = "0",
    var rider_status: String = "0",
    var completed: Int = 0,
    var amount: Double = 0.0,
    var reason: String = "",
    val uninterested: MutableList<Int> = mutableListOf(),
    val created_at: String = now(),
    var updated_at: String = now()
) {
    fun fields() = mapOf(
        "id" to id, "patient_id" to patient_id, "rider_id" to rider_id, "emergency" to emergency, "info" to info,
        "user_type" to user_type, "status" to status, "rider_status" to rider_status, "completed" to completed,
        "amount" to amount, "reason" to reason, "uninterested" to uninterested.joinToString(","), "is_deleted" to 0,
        "created_at" to created_at, "updated_at" to updated_at
    )
}

class Message(val id: Int, val trip_id: Int, val sender: Int, val receiver: Int, val message: String, val created_at: String = now())

class Store(seed: Seed) {
    class Seed(
        val users: List<User>,
        val hospitals: List<Map<String, Any>>,
        val emergency: List<Map<String, Any>>,
        val info: List<Map<String, Any>>,
        val reasons: List<Map<String, Any>>
    )

    val users = seed.users.toMutableList()
    val hospitals = seed.hospitals.map { it + mapOf("photo" to "", "is_deleted" to 0, "created_at" to now(), "updated_at" to now()) }
    val emergency = seed.emergency
    val info = seed.info
    val reasons = seed.reasons.map { it + ("updated_at" to now()) }
    val trips = mutableListOf<Trip>()
    val messages = mutableListOf<Message>()
    private val tokens = mutableMapOf<String, User>()

    companion object {
        fun load(file: File) = Store(Gson().fromJson(file.readText(), Seed::class.java))
    }

    @Synchronized
    fun login(user: User): String = UUID.randomUUID().toString().also { tokens[it] = user }

    @Synchronized
    fun byToken(token: String?) = tokens[token]

    @Synchronized
    fun user(id: Int) = users.firstOrNull { it.id == id } ?: throw HttpError(404, "No such user")

    @Synchronized
    fun trip(id: Int) = trips.firstOrNull { it.id == id } ?: throw HttpError(404, "No such trip")

    @Synchronized
    fun register(user: User): User {
        if (users.any { it.phone == user.phone }) throw HttpError(409, "An account already uses this phone number")
        if (users.any { it.email.equals(user.email, ignoreCase = true) }) throw HttpError(409, "An account already uses this email address")
        user.id = users.maxOf { it.id } + 1
        user.uuid = "CAL-" + UUID.randomUUID().toString().take(8).uppercase()
        users += user
        return user
    }

    @Synchronized
    fun newTrip(patient: User, emergency: String, info: String, userType: Int): Trip {
        val trip = Trip(trips.size + 1, patient.id, emergency, info, userType, patient.latitude, patient.longitude, patient.location)
        trips += trip
        return trip
    }

    @Synchronized
    fun newMessage(trip: Trip, sender: Int, text: String): Message {
        val receiver = if (sender == trip.patient_id) trip.rider_id ?: 0 else trip.patient_id
        return Message(messages.size + 1, trip.id, sender, receiver, text).also { messages += it }
    }
}

class HttpError(val code: Int, message: String) : Exception(message)
