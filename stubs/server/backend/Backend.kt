/*
 * Stand-in for the app's backend (stubs/, see README), which cannot be had: the REST calls of the
 * app's APIServices, the Socket.IO events of its screens, image uploads and the directions answer,
 * on this machine only. Start it alone with the README's command; it prints its address.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import io.socket.engineio.server.EngineIoServer
import io.socket.socketio.server.SocketIoServer
import jakarta.servlet.MultipartConfigElement
import jakarta.servlet.http.HttpServlet
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.UUID
import kotlin.random.Random
import org.eclipse.jetty.ee10.servlet.ServletContextHandler
import org.eclipse.jetty.ee10.servlet.ServletHolder
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.ServerConnector

fun main(args: Array<String>) {
    val port = Backend(Store.load(File(args.getOrElse(1) { "stubs/server/seed.json" }))).start(args.getOrElse(0) { "0" }.toInt())
    println("Calsarel backend stand-in listening on http://127.0.0.1:$port")
}

class Backend(private val store: Store) {
    private val gson = Gson()
    private val engineIo = EngineIoServer()
    private val uploads = Files.createTempDirectory("calsarel-uploads").toFile()

    init {
        Sockets(store, SocketIoServer(engineIo).namespace("/"))
    }

    fun start(port: Int): Int {
        val server = Server(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        val context = ServletContextHandler()
        context.addServlet(ServletHolder(object : HttpServlet() {
            override fun service(req: HttpServletRequest, resp: HttpServletResponse) {
                // Polling only: a websocket attempt is refused at once, so the client stays on
                // polling. The Engine.IO server is not safe for concurrent requests: one at a time.
                if (req.getParameter("transport") == "websocket") resp.sendError(400) else synchronized(engineIo) { engineIo.handleRequest(req, resp) }
            }
        }), "/socket.io/*")
        val rest = ServletHolder(object : HttpServlet() {
            override fun service(req: HttpServletRequest, resp: HttpServletResponse) = handle(req, resp)
        })
        rest.registration.setMultipartConfig(MultipartConfigElement(uploads.path))
        context.addServlet(rest, "/*")
        server.handler = context
        server.start()
        return (server.connectors[0] as ServerConnector).localPort
    }

    private fun handle(req: HttpServletRequest, resp: HttpServletResponse) {
        val path = req.requestURI
        if (req.method == "GET" && path.startsWith("/images/")) {
            val file = File(uploads, path.removePrefix("/images/").substringAfterLast('/'))
            if (file.isFile) {
                resp.contentType = "image/" + file.extension
                file.inputStream().use { it.copyTo(resp.outputStream) }
            } else {
                resp.status = 404
            }
            return
        }
        val (code, body) = try {
            200 to route("${req.method} $path", req)
        } catch (e: HttpError) {
            e.code to mapOf("message" to e.message)
        }
        resp.status = code
        resp.contentType = "application/json"
        resp.characterEncoding = "UTF-8"
        resp.writer.write(gson.toJson(body))
    }

    private fun body(req: HttpServletRequest): JsonObject = gson.fromJson(req.reader, JsonObject::class.java) ?: JsonObject()

    private fun JsonObject.text(key: String): String =
        get(key)?.takeUnless { it.isJsonNull }?.asString?.trim().orEmpty()

    private fun caller(req: HttpServletRequest): User {
        val header = req.getHeader("Authorization").orEmpty()
        return store.byToken(header.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer "))
            ?: throw HttpError(401, "Please log in again")
    }

    private fun loggedIn(user: User, message: String) = mapOf("data" to user.profile(), "message" to message, "token" to store.login(user))

    private fun route(route: String, req: HttpServletRequest): Any = when (route) {
        "POST /auth/phone" -> {
            val phone = body(req).text("phone").removePrefix("+")
            loggedIn(store.users.firstOrNull { it.phone == phone } ?: throw HttpError(404, "No account uses this phone number"), "Welcome back")
        }
        "POST /auth/email" -> {
            val email = body(req).text("email")
            loggedIn(store.users.firstOrNull { it.email.equals(email, ignoreCase = true) } ?: throw HttpError(404, "No account uses this email address"), "Welcome back")
        }
        "POST /auth/register" -> {
            val b = body(req)
            if (listOf("fname", "lname", "email", "phone").any { b.text(it).isEmpty() }) throw HttpError(400, "Names, email and phone are required")
            val user = store.register(User(
                fname = b.text("fname"), lname = b.text("lname"), email = b.text("email"), phone = b.text("phone").removePrefix("+"),
                dob = b.text("dob"), gender = b.text("gender"), condition = b.text("condition"), contact_name = b.text("contact_name"),
                contact_phone = b.text("contact_phone").removePrefix("+"), contact_relationship = b.text("contact_relationship"), user_type = 2
            ))
            loggedIn(user, "Your account has been created")
        }
        "GET /verification/otp" -> {
            val user = caller(req)
            user.otp = "%05d".format(Random.nextInt(100000))
            // The SMS gateway is a device: the code goes to this console instead.
            println("OTP for +${user.phone}: ${user.otp}")
            mapOf("message" to "A verification code was sent to +${user.phone}")
        }
        "POST /verification/verify" -> {
            val user = caller(req)
            if (user.otp == null || body(req).text("otp") != user.otp) throw HttpError(400, "The code is not correct")
            user.otp = null
            mapOf("message" to "Your account has been verified")
        }
        "GET /data/emergency" -> mapOf("emergency" to store.emergency, "info" to store.info, "message" to "Emergency types")
        "GET /data/hospitals" -> mapOf("data" to store.hospitals, "message" to "Hospitals")
        "GET /data/reasons" -> mapOf("data" to store.reasons, "message" to "Cancel reasons")
        "PATCH /user" -> {
            val user = caller(req)
            val b = body(req)
            synchronized(store) {
                if (b.has("fname")) user.fname = b.text("fname")
                if (b.has("lname")) user.lname = b.text("lname")
                if (b.has("photo")) user.photo = b.text("photo")
                if (b.has("condition")) user.condition = b.text("condition")
                if (b.has("contact_name")) user.contact_name = b.text("contact_name")
                if (b.has("contact_phone")) user.contact_phone = b.text("contact_phone")
                if (b.has("contact_relationship")) user.contact_relationship = b.text("contact_relationship")
                user.updated_at = now()
            }
            mapOf("message" to "Your profile has been updated")
        }
        "GET /user" -> {
            caller(req)
            val type = req.getParameter("userType")?.toIntOrNull() ?: throw HttpError(400, "userType is required")
            val online = synchronized(store) { store.users.filter { it.user_type == type && it.is_online == 1 && it.latitude != null } }
            mapOf("data" to online.map {
                mapOf("id" to it.id, "fname" to it.fname, "lname" to it.lname, "email" to it.email, "phone" to it.phone,
                    "photo" to it.photo, "uuid" to it.uuid.orEmpty(), "latitude" to it.latitude, "longitude" to it.longitude)
            }, "message" to "Online users")
        }
        "GET /trip/current_emergency" -> {
            val user = caller(req)
            val trip = synchronized(store) {
                store.trips.lastOrNull {
                    if (user.user_type == 2) it.patient_id == user.id && (it.status == "0" || (it.status == "1" && it.rider_status == "1" && it.completed == 0))
                    else it.rider_id == user.id && it.status == "1" && it.rider_status == "1" && it.completed == 0
                }
            }
            mapOf("data" to trip?.fields(), "message" to if (trip == null) "No open emergency" else "Open emergency")
        }
        "GET /trip/patients" -> {
            val rider = caller(req)
            val open = synchronized(store) {
                store.trips.filter { it.status == "0" && it.user_type == rider.user_type && rider.id !in it.uninterested }
            }
            mapOf("data" to page(req, open).map {
                val patient = store.user(it.patient_id)
                mapOf("trip_id" to it.id, "patient_id" to patient.id, "fname" to patient.fname, "lname" to patient.lname,
                    "phone" to patient.phone, "photo" to patient.photo, "emergency" to it.emergency, "info" to it.info.ifEmpty { null },
                    "latitude" to it.latitude, "longitude" to it.longitude, "location" to it.location)
            }, "message" to "Open emergencies")
        }
        "GET /trip" -> {
            caller(req)
            mapOf("data" to tripDetails(store.trip(req.getParameter("id")?.toIntOrNull() ?: 0)), "message" to "Trip")
        }
        "GET /trip/trips" -> {
            val user = caller(req)
            val mine = synchronized(store) { store.trips.filter { it.patient_id == user.id || it.rider_id == user.id }.reversed() }
            mapOf("count" to mine.size, "data" to page(req, mine).map { tripDetails(it) }, "items" to (req.getParameter("items")?.toIntOrNull() ?: 20),
                "offset" to (req.getParameter("offset")?.toIntOrNull() ?: 0), "message" to "Trips")
        }
        "POST /data/messages" -> {
            caller(req)
            val tripId = body(req).get("trip_id")?.asInt ?: throw HttpError(400, "trip_id is required")
            val thread = synchronized(store) { store.messages.filter { it.trip_id == tripId } }
            mapOf("data" to thread.map {
                mapOf("id" to it.id, "trip_id" to it.trip_id, "message" to it.message, "created_at" to it.created_at,
                    "sender" to store.user(it.sender).simple(), "receiver" to store.users.firstOrNull { u -> u.id == it.receiver }?.simple())
            }, "message" to "Messages")
        }
        "POST /data/image_upload" -> {
            val part = req.getPart("image") ?: throw HttpError(400, "The image part is missing")
            val name = UUID.randomUUID().toString() + "." + part.submittedFileName.substringAfterLast('.', "jpg")
            part.inputStream.use { File(uploads, name).outputStream().use { out -> it.copyTo(out) } }
            mapOf("message" to name)
        }
        "GET /maps/api/directions/json" -> directions(req.getParameter("origin"), req.getParameter("destination"))
        else -> throw HttpError(404, "Unknown route $route")
    }

    private fun <T> page(req: HttpServletRequest, list: List<T>): List<T> =
        list.drop(req.getParameter("offset")?.toIntOrNull() ?: 0).take(req.getParameter("items")?.toIntOrNull() ?: 20)

    /** A trip as the app's TripsResponseData: with its patient, and its rider once there is one. */
    private fun tripDetails(trip: Trip): Map<String, Any?> {
        val patient = store.user(trip.patient_id)
        val rider = trip.rider_id?.let { store.user(it) }
        return trip.fields() + mapOf(
            "patient" to patient.simple(), "rider" to rider?.simple(), "latitude" to trip.latitude, "longitude" to trip.longitude,
            "location" to trip.location, "rider_latitude" to rider?.latitude, "rider_longitude" to rider?.longitude,
            "rider_location" to rider?.location
        )
    }

    /**
     * A route from origin to destination as the directions web service answers: the straight line
     * cut into steps, each with its encoded polyline.
     */
    private fun directions(origin: String?, destination: String?): Any {
        // Each end must be a "lat,lng" pair, and anything else gives HTTP 400 with a message body.
        // The Google Directions service also accepts addresses and place IDs, and it reports a bad
        // request in its status field, such as INVALID_REQUEST or NOT_FOUND. That service also
        // answers REQUEST_DENIED without a valid API key, but no key is checked here, and every
        // query parameter except origin and destination is ignored.
        val (a, b) = listOf(origin, destination).map { point ->
            point?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 } ?: throw HttpError(400, "origin and destination are lat,lng")
        }
        val steps = 5
        val points = (0..steps).map { i -> listOf(a[0] + (b[0] - a[0]) * i / steps, a[1] + (b[1] - a[1]) * i / steps) }
        // The Directions service follows roads, and its routes carry bounds and an
        // overview_polyline. Its legs and steps also carry distance, duration, instructions and
        // their own start and end locations. Here the status is always OK, and there is exactly
        // one route with one leg that has only its two end locations. That leg holds five steps
        // that split the straight line evenly, and each step has only travel_mode and polyline.
        return mapOf("status" to "OK", "routes" to listOf(mapOf("legs" to listOf(mapOf(
            "start_location" to mapOf("lat" to a[0], "lng" to a[1]), "end_location" to mapOf("lat" to b[0], "lng" to b[1]),
            "steps" to points.zipWithNext().map { (from, to) ->
                mapOf("travel_mode" to "DRIVING", "polyline" to mapOf("points" to encodePolyline(listOf(from, to))))
            }
        )))))
    }

    private fun encodePolyline(points: List<List<Double>>): String {
        val out = StringBuilder()
        var last = listOf(0L, 0L)
        for (point in points) {
            val scaled = point.map { Math.round(it * 1e5) }
            for (i in 0..1) {
                var value = scaled[i] - last[i]
                value = if (value < 0) (value shl 1).inv() else value shl 1
                while (value >= 0x20) {
                    out.append(((0x20 or (value and 0x1f).toInt()) + 63).toChar())
                    value = value shr 5
                }
                out.append((value + 63).toInt().toChar())
            }
            last = scaled
        }
        return out.toString()
    }
}
