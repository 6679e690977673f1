package com.calsarel

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendProcess
import com.calsarel.models.LoginResponse
import com.calsarel.utils.AppSharedPreferences
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** What the tests do as the device and the user would: the server, waiting, reading the screen. */
object Host {

    /** Points the app at the backend stand-in, starting it on first use. */
    fun useBackend(): String = BackendProcess.url.also { System.setProperty("calsarel.server", it) }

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

    /** Logs in by phone on the server and stores the login as the app does. */
    fun loginAs(phone: String): LoginResponse {
        val request = Request.Builder().url(useBackend() + "/auth/phone")
            .post("""{"phone":"$phone"}""".toRequestBody("application/json".toMediaType())).build()
        val login = OkHttpClient().newCall(request).execute().use { Gson().fromJson(it.body!!.string(), LoginResponse::class.java) }
        AppSharedPreferences(RuntimeEnvironment.getApplication()).setLogin(login)
        return login
    }
}
