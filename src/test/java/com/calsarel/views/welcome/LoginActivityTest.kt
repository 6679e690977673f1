/*
 * Tests LoginActivity against the backend. A known phone logs in, stores the login data and leads
 * to OtpActivity, while an unknown phone shows the server's message. A gateway error page shows
 * the no-internet string, and empty or short phones are refused without starting anything. The
 * test also checks that AuthViewModel logs in by email. useBackend runs before and after each
 * test, so a test that switches servers with useServer does not carry that into the next one.
 */
package com.calsarel.views.welcome

import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.viewmodels.AuthViewModel
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var activity: LoginActivity

    @Before
    fun open() {
        Host.useBackend()
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun logIn(phone: String) {
        activity.findViewById<EditText>(R.id.phone).setText(phone)
        activity.findViewById<View>(R.id.btnLogin).performClick()
    }

    @After
    fun backToTheBackend() {
        Host.useBackend()
    }

    @Test
    fun knownPhoneLogsInAndOpensTheOtpScreen() {
        // Captures OkHttp's java.util.logging records, so the test can check that the stored token
        // never appears in any logged message.
        val log = Logger.getLogger("okhttp3.OkHttpClient")
        val logged = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        log.addHandler(handler)
        // Entered without the 250 prefix that the stored phone for this user carries.
        logIn("788000201")
        Host.waitUntil { Host.texts(activity).contains("Welcome back") }
        assertEquals("Aline", AppSharedPreferences(activity).loginData.fname)
        log.removeHandler(handler)
        // At least one record must be logged, or the check for the token would pass trivially.
        assertTrue(logged.isNotEmpty() && logged.none { it.contains(AppSharedPreferences(activity).getToken()) })
        // Lets the delayed start of the next screen run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(OtpActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun unknownPhoneShowsTheServersMessage() {
        logIn("788999999")
        Host.waitUntil { Host.texts(activity).contains("No account uses this phone number") }
        // The loader is hidden again after an error reply.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
    }

    // A sandbox of its own (another instrumentation list), so the app is built here to reach the gateway.
    @Test
    @Config(instrumentedPackages = ["gateway"])
    fun aGatewaysErrorPageShowsTheNetworkError() {
        // Points the app at the gateway instead of the backend; the After hook switches it back.
        Host.useServer(Host.gateway)
        logIn("788000201")
        Host.waitUntil { Host.texts(activity).contains(activity.getString(R.string.no_internet)) }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
    }

    @Test
    fun emptyOrInvalidPhoneIsRefusedBeforeAnyCall() {
        logIn("")
        assertTrue(Host.texts(activity).contains(activity.getString(R.string.error_empty_phone)))
        // Too short to be valid, so the error is shown without any network call.
        logIn("12")
        assertTrue(Host.texts(activity).contains(activity.getString(R.string.error_invalid_phone)))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun authCallLogsInByEmail() {
        val viewModel = ViewModelProvider(activity)[AuthViewModel::class.java]
        // The email path is checked through the phone in the returned login data.
        viewModel.authAPICall(activity, email = "aline@calsarel.example")
        Host.waitUntil { viewModel.getAuthDataObserver().value != null }
        assertEquals("250788000201", viewModel.getAuthDataObserver().value!!.data!!.phone)
    }
}
