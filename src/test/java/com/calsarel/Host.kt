package com.calsarel

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendProcess
import com.calsarel.models.LoginResponse
import com.calsarel.utils.AppSharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import io.socket.client.IO
import io.socket.client.Socket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Dispatcher
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** What the tests do as the device, the user and the other party would. */
object Host {
    private val patients = AtomicInteger()
    private val http = OkHttpClient()
    private val phones = OkHttpClient.Builder().dispatcher(Dispatcher().apply { maxRequestsPerHost = 100 }).build()

    /**
     * Points the app at the backend stand-in, starting it on first use. Every phone of the tests
     * shares this JVM, so their sockets share one HTTP client: it may hold more than five polls.
     */
    fun useBackend(): String = BackendProcess.url.also { useServer(it) }

    /** Points the app at this server, as the device would reach it. */
    fun useServer(url: String) {
        System.setProperty("calsarel.server", url)
        IO.setDefaultOkHttpCallFactory(phones)
        // As on the device, Retrofit hands its answers to the main thread (it looks for Android's VM).
        System.setProperty("java.vm.name", "Dalvik")
    }

    /** A gateway in front of a server that is down: it answers every call with its own error page. */
    val gateway: String by lazy {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val page = "<html><body><h1>502 Bad Gateway</h1></body></html>".toByteArray()
            exchange.sendResponseHeaders(502, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }
        server.start()
        "http://127.0.0.1:${server.address.port}"
    }

    /** Runs the main looper until the condition holds, while network answers arrive. */
    fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
        repeat(seconds * 20) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** Every text on the activity's window, banners included. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The activities started since the last look, newest first. */
    fun started(activity: Activity): List<Intent> = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    /** A call to the server as any client makes it; the answer's JSON. */
    fun call(method: String, path: String, json: String? = null, token: String? = null): JsonObject {
        val builder = Request.Builder().url(useBackend() + path).method(method, json?.toRequestBody("application/json".toMediaType()))
        token?.let { builder.header("Authorization", "Bearer $it") }
        return http.newCall(builder.build()).execute().use { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
    }

    fun login(phone: String): LoginResponse = Gson().fromJson(call("POST", "/auth/phone", """{"phone":"$phone"}"""), LoginResponse::class.java)

    /** Logs in on the server and stores the login as the app does. */
    fun loginAs(phone: String): LoginResponse =
        login(phone).also { AppSharedPreferences(RuntimeEnvironment.getApplication()).setLogin(it) }

    /** Registers a new patient of the tests' own; their phone number. */
    fun registerPatient(): String {
        val n = 50000 + patients.incrementAndGet()
        call("POST", "/auth/register", """{"fname":"Test","lname":"Patient$n","email":"patient$n@calsarel.example","phone":"2507886$n"}""")
        return "2507886$n"
    }

    /** A new patient, logged in on this device. */
    fun newPatient(): LoginResponse = loginAs(registerPatient())

    /** The rows a list shows, laid out as the screen would. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Says yes to the dialog on screen. */
    fun yes() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Another user on another phone: logged in and connected to the socket, keeping what it receives. */
    class OtherPhone(phone: String) {
        val login = login(phone)
        val id = login.data!!.id
        val received = CopyOnWriteArrayList<Pair<String, JSONObject>>()
        private val socket: Socket = IO.socket(useBackend()).apply {
            onAnyIncoming { received += it[0] as String to it[1] as JSONObject }
            connect()
        }

        init {
            emit("online", "status" to true)
        }

        fun emit(event: String, vararg fields: Pair<String, Any>) {
            socket.emit(event, JSONObject(mapOf("user_id" to id, *fields)))
        }

        /** Reports a place, then declares an emergency for that kind of rider; the trip's id. */
        fun declare(latitude: Double, longitude: Double, userType: Int): Int {
            val before = receivedOn("declare_emergency").size
            emit("location", "latitude" to latitude, "longitude" to longitude, "location" to "KN 7 Rd, Kigali")
            emit("declare_emergency", "emergency" to listOf("Accident"), "info" to listOf("Child"), "user_type" to userType)
            waitUntil { receivedOn("declare_emergency").size > before }
            return receivedOn("declare_emergency").last().getJSONObject("data").getInt("id")
        }

        fun receivedOn(event: String) = received.filter { it.first == event }.map { it.second }

        fun leave() = socket.disconnect()
    }
}
