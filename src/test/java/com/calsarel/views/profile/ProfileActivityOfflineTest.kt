/*
 * Checks that a failed photo upload in ProfileActivity shows the network error text and hides the
 * loader again. Before the activity is built, the server address is switched and a made-up login
 * is stored. The After method restores the backend so later tests are not left pointed at the dead
 * address.
 */
package com.calsarel.views.profile

import android.view.View
import com.calsarel.Host
import com.calsarel.R
import com.calsarel.models.LoginResponse
import com.calsarel.models.LoginResponseData
import com.calsarel.utils.AppSharedPreferences
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** A sandbox of its own (graphics mode), so the app is built here to reach a server that is down. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileActivityOfflineTest {

    @After
    fun backOnline() {
        Host.useBackend()
    }

    @Test
    fun aFailedUploadShowsTheNetworkError() {
        Host.useServer("http://127.0.0.1:1")
        // The login is stored before the activity is built, so the screen reads it on create.
        AppSharedPreferences(RuntimeEnvironment.getApplication()).setLogin(LoginResponse(LoginResponseData(
            "", null, "", "", "", "1990-01-01", "offline@calsarel.example", "Ana", null, "Female", 99, 1, 0, 1, "Offline", "250788999000", "", 2, null
        ), "", "token"))
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        choosePhoto(activity)
        // The first click enters edit mode and the second saves, which starts the upload of the
        // photo chosen above.
        activity.findViewById<View>(R.id.btnEdit).performClick()
        activity.findViewById<View>(R.id.btnEdit).performClick()
        Host.waitUntil { Host.texts(activity).contains("Please check your network") }
        // After the failure the loader must be hidden again and not left spinning.
        assert(activity.findViewById<View>(R.id.loader).visibility == View.GONE)
    }
}
