/*
 * Opens MainActivity for a new patient and checks HomeFragment's view: the greeting, the place
 * name it shows once the stored location arrives, and the intents its emergency and help-line
 * buttons start. It finds the thread the fragment polls the stored place on by scanning every live
 * thread's stack for a HomeFragment frame. It then checks that this thread ends once the activity
 * is destroyed.
 */
package com.calsarel.views.dashboard

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.views.request.RequestActivity
import host.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    @Test
    fun greetsShowsTheCurrentPlaceAndCallsForHelp() {
        Host.newPatient()
        Device.place(-1.9445, 30.0611, "KN 3 Rd, Kigali")
        // The snapshot is taken before the screen opens, so the set difference below leaves only
        // threads the new screen started.
        val polling = pollers()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = screen.get()
        val home = activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()

        assertEquals("Hi, Test", home.findViewById<TextView>(R.id.name).text.toString())
        Host.waitUntil { home.findViewById<TextView>(R.id.location).text.toString() == "KN 3 Rd, Kigali" }

        home.findViewById<View>(R.id.emergency).performClick()
        // nextStartedActivity removes the intent it returns, so the dial check below sees only the
        // help-line intent.
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(RequestActivity::class.java.name, request.component!!.className)
        assertEquals(arrayListOf("Life Threatening Emergency"), request.getStringArrayListExtra("emergencyType"))
        // The default passed here is 0, so reading 1 shows the extra was really put.
        assertEquals(1, request.getIntExtra("selected", 0))

        home.findViewById<View>(R.id.helpLine).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:912", dial.data.toString())

        // The screen's poll of the stored place ends with it.
        val mine = pollers() - polling
        // Exactly one such thread is expected; a second would mean the poll had been started
        // twice.
        assertEquals(1, mine.size)
        screen.pause().stop().destroy()
        Host.waitUntil { mine.none { it.isAlive } }
    }

    /**
     * The keys are threads whose current stack has a frame in HomeFragment. A thread that is
     * running elsewhere at that moment is not counted.
     */
    private fun pollers() = Thread.getAllStackTraces().filter { (_, stack) -> stack.any { it.className == HomeFragment::class.java.name } }.keys
}
