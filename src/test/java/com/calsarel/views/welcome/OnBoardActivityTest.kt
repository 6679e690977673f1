/*
 * Tests OnBoardActivity's pager. The next button walks three pages and changes its label to "Get
 * started" on the last one. A further click hides the onBoard overlay after a delay, leaving login
 * and register buttons that open their screens. The tests also check that a recreated activity
 * still shows the first page's text, and that skip jumps to the last page without hiding the
 * overlay. The activity is built in field initializers, so each test gets a fresh one because
 * JUnit makes a new instance per test.
 */
package com.calsarel.views.welcome

import android.view.View
import com.calsarel.Host
import com.calsarel.R
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OnBoardActivityTest {
    private val activity = Robolectric.buildActivity(OnBoardActivity::class.java).setup().get()
    private val pager = activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
    private val next = activity.findViewById<android.widget.Button>(R.id.btnNext)

    @Test
    fun nextWalksThePagesThenGetStartedShowsLoginAndRegister() {
        assertEquals(3, pager.adapter!!.count)
        next.performClick()
        assertEquals(1, pager.currentItem)
        assertEquals("Next", next.text)
        next.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals("Get started", next.text)

        next.performClick()
        // Advances the clock so the delayed hide of the overlay has run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.onBoard).visibility)
        activity.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.btnRegister).performClick()
        assertEquals(RegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRebuiltScreenKeepsItsPages() {
        val screen = Robolectric.buildActivity(OnBoardActivity::class.java).setup()
        screen.recreate()
        // Page text must still be present after the activity is destroyed and rebuilt.
        assertTrue(Host.texts(screen.get()).contains("Emergency Care at Your Doorstep"))
    }

    @Test
    fun skipJumpsToTheLastPageAndKeepsTheOverlay() {
        activity.findViewById<View>(R.id.btnSkip).performClick()
        assertEquals(2, pager.currentItem)
        assertEquals("Get started", next.text)
        // Only a click on "Get started" hides the overlay; skip leaves it showing.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.onBoard).visibility)
    }
}
