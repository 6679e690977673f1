/*
 * Checks ProfileFragment in MainActivity for a new patient: the name and phone it shows, where
 * each menu row leads, and that Logout only logs out after a confirmation. Rows are keyed by their
 * title text, so the test follows titles and not positions. The local open helper clicks a row and
 * returns the first intent started after the click, or null if there is none.
 */
package com.calsarel.views.profile

import android.content.Intent
import android.widget.TextView
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.views.dashboard.MainActivity
import com.calsarel.views.welcome.OnBoardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {

    @Test
    fun showsTheUserAndRoutesTheMenuByTitleThenLogsOut() {
        val me = Host.newPatient()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The logged-in flag is set so the logout below has a true value to clear.
        AppSharedPreferences(main).setIsLogin(true)
        val profile = main.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single().requireView()
        assertEquals("Test ${me.data!!.lname}", profile.findViewById<TextView>(R.id.name).text.toString())
        assertEquals(me.data!!.phone, profile.findViewById<TextView>(R.id.phone).text.toString())

        val menu = Host.rows(profile.findViewById(R.id.recyclerView)).associateBy { it.findViewById<TextView>(R.id.title).text.toString() }
        fun open(title: String): Intent? {
            // The result of this first read is dropped, so the read after the click looks only at
            // what that click started.
            Host.started(main)
            menu.getValue(title).performClick()
            return Host.started(main).firstOrNull()
        }
        assertEquals(ProfileActivity::class.java.name, open("Personal details")!!.component!!.className)
        assertEquals("https://calsarel.example/about", open("About us")!!.data.toString())
        assertEquals("https://calsarel.example/contact", open("Help center")!!.data.toString())
        val share = open("Share app")!!
        // Share wraps a text intent in a chooser, and the inner intent carries the share text.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("Hey Check out Calsarel", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Privacy policy starts nothing.
        assertEquals(null, open("Privacy policy"))

        menu.getValue("Logout").performClick()
        // The click alone changes nothing; logout waits for the confirmation that Host.yes
        // answers.
        assertTrue(AppSharedPreferences(main).isLogin())
        Host.yes()
        assertFalse(AppSharedPreferences(main).isLogin())
        // Logout then starts OnBoardActivity and finishes the dashboard.
        assertEquals(OnBoardActivity::class.java.name, Host.started(main).first().component!!.className)
        assertTrue(main.isFinishing)
    }
}
