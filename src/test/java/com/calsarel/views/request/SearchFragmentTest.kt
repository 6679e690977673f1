/*
 * Tests the SearchFragment inside MainActivity. Before the activity starts, one cached emergency
 * type and one cached info are written to AppSharedPreferences, so the tests can tell when the
 * server's list of five types has replaced them. Chips are read as the first child of each item in
 * a chip row, and rides are picked by title in the fragment's RecyclerView. btnFind opens
 * RequestActivity, passing the chosen types, typed text, additional info and ride number as
 * extras. The tests cover replacement and re-caching, chip toggling, the extras sent, the
 * hospitals button, and the two validation errors.
 */
package com.calsarel.views.request

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.models.AdditionalInfo
import com.calsarel.models.EmergencyType
import com.calsarel.models.EmergencyTypeResponse
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.views.HospitalsActivity
import com.calsarel.views.dashboard.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    private lateinit var activity: MainActivity
    private lateinit var search: View

    @Before
    fun open() {
        Host.newPatient()
        // Written before MainActivity is built, so the fragment starts from this one-entry cache.
        AppSharedPreferences(RuntimeEnvironment.getApplication()).setEmergencyTypes(
            EmergencyTypeResponse(listOf(EmergencyType(0, "Cached type", 9)), listOf(AdditionalInfo(0, 99, "Cached info")), "")
        )
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        search = activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single().requireView()
    }

    private fun chips(group: Int): List<TextView> {
        val row = search.findViewById<ViewGroup>(group)
        // Each item in the row must be a ViewGroup whose first child is a TextView, or the casts
        // fail.
        return (0 until row.childCount).map { (row.getChildAt(it) as ViewGroup).getChildAt(0) as TextView }
    }

    /**
     * single fails if the label is missing or appears more than once.
     */
    private fun chip(group: Int, label: String) = chips(group).single { it.text == label }

    /**
     * Five type chips means the server's list is shown, since the cache held only one.
     */
    private fun serverTypesShown() = chips(R.id.emergencyTypes).size == 5

    private fun pickRide(label: String) {
        // Only rows currently attached as children are searched.
        val rides = search.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until rides.childCount).map { rides.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.title).text == label }
            .findViewById<View>(R.id.dashboard).performClick()
    }

    private fun find() = search.findViewById<View>(R.id.btnFind).performClick()

    @Test
    fun typesFromTheServerReplaceTheCachedOnesAndAreCached() {
        Host.waitUntil { serverTypesShown() }
        assertEquals(listOf("Unconscious", "Child", "Elderly"), chips(R.id.additionalInformation).map { it.text.toString() })
        // The cache now holds the server's five types in place of the single cached one.
        assertEquals(5, AppSharedPreferences(activity).getEmergencyTypes().emergency.size)
    }

    @Test
    fun chosenChipsTypedTextAndRideOpenTheRequest() {
        Host.waitUntil { serverTypesShown() }
        chip(R.id.emergencyTypes, "Accident").performClick()
        chip(R.id.emergencyTypes, "Labour").performClick()
        chip(R.id.additionalInformation, "Child").performClick()
        search.findViewById<EditText>(R.id.emergencySearch).setText("Broken leg")
        pickRide("Ambulance")
        find()
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(RequestActivity::class.java.name, request.component!!.className)
        // Chosen chips come in click order, and the typed text comes last.
        assertEquals(arrayListOf("Accident", "Labour", "Broken leg"), request.getStringArrayListExtra("emergencyType"))
        assertEquals(arrayListOf("Child"), request.getStringArrayListExtra("additionalInfo"))
        // Picking "Ambulance" sends ride number 3.
        assertEquals(3, request.getIntExtra("selected", 0))

        search.findViewById<View>(R.id.btnHospitals).performClick()
        assertEquals(HospitalsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSecondTapTakesTheChipBackOut() {
        Host.waitUntil { serverTypesShown() }
        val accident = chip(R.id.emergencyTypes, "Accident")
        accident.performClick()
        assertEquals(activity.getColor(R.color.main_color), accident.currentTextColor)
        accident.performClick()
        // A second tap turns the chip back from main_color to text_gray, and the extras below show
        // it is dropped from the selection.
        assertEquals(activity.getColor(R.color.text_gray), accident.currentTextColor)
        chip(R.id.emergencyTypes, "Labour").performClick()
        pickRide("Calsarel")
        find()
        assertEquals(arrayListOf("Labour"), shadowOf(activity).nextStartedActivity.getStringArrayListExtra("emergencyType"))
    }

    @Test
    fun findNeedsAnEmergencyAndARide() {
        Host.waitUntil { serverTypesShown() }
        // With no chip chosen, two typed characters are still reported as no emergency type.
        search.findViewById<EditText>(R.id.emergencySearch).setText("ab")
        find()
        assertTrue(Host.texts(activity).contains(activity.getString(R.string.error_empty_emergency_type)))
        // Three characters pass the type check, so the next error is the missing ride.
        search.findViewById<EditText>(R.id.emergencySearch).setText("abc")
        find()
        assertTrue(Host.texts(activity).contains(activity.getString(R.string.error_empty_ride)))
        // Drains every started intent until the queue returns null.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        assertTrue(started.none { it.component?.className == RequestActivity::class.java.name })
    }
}
