package com.calsarel.location

import com.calsarel.Host
import com.calsarel.utils.AppSharedPreferences
import host.Device
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {

    @Test
    fun keepsTheStoredLocationUpToDateAsFixesCome() {
        val pref = AppSharedPreferences(RuntimeEnvironment.getApplication())
        Device.place(-1.9441, 30.0619, "KN 4 Ave, Kigali")
        Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1)
        Host.waitUntil { pref.getCurrentLocation().name == "KN 4 Ave, Kigali" }
        Device.place(-1.9536, 30.0937, "KG 544 St, Kigali")
        Host.waitUntil { pref.getCurrentLocation().name == "KG 544 St, Kigali" }
        assert(pref.getCurrentLocation().latitude == -1.9536)
    }
}
