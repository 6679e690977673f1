package com.calsarel.views.welcome

import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.viewmodels.AuthViewModel
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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

    @Test
    fun knownPhoneLogsInAndOpensTheOtpScreen() {
        logIn("788000201")
        Host.waitUntil { Host.texts(activity).contains("Welcome back") }
        assertEquals("Aline", AppSharedPreferences(activity).loginData.fname)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(OtpActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun unknownPhoneShowsTheServersMessage() {
        logIn("788999999")
        Host.waitUntil { Host.texts(activity).contains("No account uses this phone number") }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
    }

    @Test
    fun emptyOrInvalidPhoneIsRefusedBeforeAnyCall() {
        logIn("")
        assertTrue(Host.texts(activity).contains(activity.getString(R.string.error_empty_phone)))
        logIn("12")
        assertTrue(Host.texts(activity).contains(activity.getString(R.string.error_invalid_phone)))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun authCallLogsInByEmail() {
        val viewModel = ViewModelProvider(activity)[AuthViewModel::class.java]
        viewModel.authAPICall(activity, email = "aline@calsarel.example")
        Host.waitUntil { viewModel.getAuthDataObserver().value != null }
        assertEquals("250788000201", viewModel.getAuthDataObserver().value!!.data!!.phone)
    }
}
