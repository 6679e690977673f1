/*
 * Robolectric tests for the registration screen. Each test builds RegisterActivity after
 * Host.useBackend, fills fields by view id, clicks the create-account button and reads the outcome
 * from three places: the screen texts, the stored login and the next started activity. The helpers
 * fill the form in field order and idle the main looper after the spinner and the date picker, so
 * their callbacks run before the next step.
 */
package com.calsarel.views.welcome

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.utils.AppSharedPreferences
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    private lateinit var activity: RegisterActivity

    @Before
    fun open() {
        // Called before the activity is built, so whatever it sets is already in place when
        // RegisterActivity is created.
        Host.useBackend()
        activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
    }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun create() = activity.findViewById<View>(R.id.btnCreateAccount).performClick()

    /**
     * Clicks create with the form as it stands, then fails with the expected message's text unless
     * that text is among Host.texts of the activity.
     */
    private fun assertRefused(message: Int) {
        create()
        assertTrue(activity.getString(message), Host.texts(activity).contains(activity.getString(message)))
    }

    /**
     * Opens the picker from the birth-date field, sets 5 March 1990 and confirms; DatePicker
     * months start at 0, so month 2 is March. Idling then runs the posted work before returning.
     */
    private fun pickBirthDate() {
        activity.findViewById<View>(R.id.dob).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(1990, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun fillValidForm(phone: String, email: String) {
        type(R.id.fName, "Diane")
        type(R.id.lName, "Ingabire")
        type(R.id.email, email)
        // Position 0 counts as no gender, since checksRunInOrderAndStopAtTheFirstFailure is
        // refused for gender before any selection, so 1 picks a real choice. Idling lets posted
        // selection work run.
        activity.findViewById<Spinner>(R.id.gender).setSelection(1)
        ShadowLooper.idleMainLooper()
        pickBirthDate()
        type(R.id.phone, phone)
        type(R.id.emergencyName, "Paul")
        type(R.id.affiliation, "Father")
        type(R.id.emergencyPhone, "788000401")
    }

    @Test
    fun validFormCreatesTheAccountStoresItAndOpensTheOtpScreen() {
        fillValidForm("788000402", "diane@calsarel.example")
        create()
        Host.waitUntil { Host.texts(activity).contains("Your account has been created") }
        // Numbers typed without a prefix are expected back with 250 before them, so 788000402
        // becomes 250788000402. The date picked as month 2 is expected as 1990-03-05.
        val stored = AppSharedPreferences(activity).getLogin()!!
        assertEquals("250788000402", stored.data!!.phone)
        assertEquals("250788000401", stored.data!!.contact_phone)
        assertEquals("1990-03-05", stored.data!!.dob)
        // The OTP screen is started only later, so the clock is moved on 2 s before the next
        // started activity is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(OtpActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun serverErrorShowsItsMessage() {
        // The test expects the backend to refuse this phone number with the message below, and the
        // loader to be hidden again once that message shows.
        fillValidForm("788000201", "someone.else@calsarel.example")
        create()
        Host.waitUntil { Host.texts(activity).contains("An account already uses this phone number") }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
    }

    @Test
    fun checksRunInOrderAndStopAtTheFirstFailure() {
        // Each refusal is checked with every earlier field already valid and every later one still
        // empty, so only the first failing check may give the message. After the last refusal the
        // loader is expected to be hidden.
        assertRefused(R.string.error_empty_first_name)
        type(R.id.fName, "D i")
        assertRefused(R.string.error_valid_first_name)
        type(R.id.fName, "Diane")
        assertRefused(R.string.error_empty_last_name)
        type(R.id.lName, "In")
        assertRefused(R.string.error_valid_last_name)
        type(R.id.lName, "Ingabire")
        assertRefused(R.string.error_empty_email)
        type(R.id.email, "diane@calsarel.example")
        assertRefused(R.string.error_empty_gender)
        activity.findViewById<Spinner>(R.id.gender).setSelection(2)
        ShadowLooper.idleMainLooper()
        assertRefused(R.string.error_empty_dob)
        pickBirthDate()
        assertRefused(R.string.error_empty_phone)
        type(R.id.phone, "7880")
        assertRefused(R.string.error_invalid_phone)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
    }
}
