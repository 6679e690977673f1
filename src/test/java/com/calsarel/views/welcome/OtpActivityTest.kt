/*
 * Tests OtpActivity for one phone. Setup logs in, records how many codes the backend has sent to
 * that phone, opens the screen, and waits until a new code has been sent and the "sent" message
 * shows. BackendProcess.otpsSentTo exposes the codes, so a test can enter the real one. The tests
 * cover a correct code, a short code, a wrong code, and the countdown ending in a clickable resend
 * link that sends another code.
 */
package com.calsarel.views.welcome

import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import backend.BackendProcess
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.views.dashboard.MainActivity
import com.chaos.view.PinView
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OtpActivityTest {
    private val phone = "250788000102"
    private lateinit var activity: OtpActivity
    private var codesBefore = 0

    @Before
    fun open() {
        Host.loginAs(phone)
        // Counting before the screen opens lets the wait tell this screen's code apart from
        // earlier ones.
        codesBefore = BackendProcess.otpsSentTo(phone).size
        activity = Robolectric.buildActivity(OtpActivity::class.java).setup().get()
        Host.waitUntil { BackendProcess.otpsSentTo(phone).size > codesBefore && Host.texts(activity).any { it.startsWith("A verification code was sent") } }
    }

    private fun verify(code: String) {
        activity.findViewById<PinView>(R.id.pinView).setText(code)
        activity.findViewById<View>(R.id.btnVerify).performClick()
    }

    @Test
    fun rightCodeMarksTheUserLoggedInAndOpensTheDashboard() {
        // The newest code is the one this screen requested.
        verify(BackendProcess.otpsSentTo(phone).last())
        Host.waitUntil { activity.findViewById<View>(R.id.successful).visibility == View.VISIBLE }
        assertTrue(AppSharedPreferences(activity).isLogin())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.otp).visibility)
        // After success the same button opens MainActivity.
        activity.findViewById<View>(R.id.btnVerify).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun shortOrWrongCodeIsRefused() {
        // Three digits are refused on the device with the empty-code error.
        verify("123")
        assertTrue(Host.texts(activity).contains(activity.getString(R.string.error_empty_otp)))
        // Picks a five-digit code that is sure to differ from the one sent.
        val wrong = if (BackendProcess.otpsSentTo(phone).last() == "00000") "11111" else "00000"
        verify(wrong)
        Host.waitUntil { Host.texts(activity).contains("The code is not correct") }
        assertFalse(AppSharedPreferences(activity).isLogin())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.successful).visibility)
    }

    @Test
    fun resendLinkAppearsWhenTheCountdownEndsAndRequestsAnotherCode() {
        val label = activity.findViewById<TextView>(R.id.anotherOTP)
        assertTrue(label.text.startsWith(activity.getString(R.string.request_another_code)))
        // Advances the clock far enough for the countdown to finish and the label to change.
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS)
        assertEquals(activity.getString(R.string.haven_t_received_the_code_resend_another_code), label.text.toString())
        val sent = BackendProcess.otpsSentTo(phone).size
        (label.text as Spannable).getSpans(0, label.text.length, ClickableSpan::class.java).single().onClick(label)
        Host.waitUntil { BackendProcess.otpsSentTo(phone).size > sent }
    }
}
