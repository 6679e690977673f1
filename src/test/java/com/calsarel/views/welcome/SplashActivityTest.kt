/*
 * Robolectric tests for where the splash screen leads. nextScreenAfterSplash builds SplashActivity
 * and moves the main-looper clock in two steps, and the two tests differ only in the stored login
 * flag.
 */
package com.calsarel.views.welcome

import com.calsarel.utils.AppSharedPreferences
import com.calsarel.views.dashboard.MainActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun nextScreenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // After 1.9 s nothing may be started, and after 0.2 s more something must be, so the next
        // screen has to start between 1.9 and 2.1 s after setup.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun loggedOutUserGoesToOnboardingAfterTwoSeconds() {
        assertEquals(OnBoardActivity::class.java.name, nextScreenAfterSplash())
    }

    @Test
    fun loggedInUserGoesToTheDashboard() {
        // Set before the splash is built, so the flag is in place when the splash decides where to
        // go.
        AppSharedPreferences(RuntimeEnvironment.getApplication()).setIsLogin(true)
        assertEquals(MainActivity::class.java.name, nextScreenAfterSplash())
    }
}
