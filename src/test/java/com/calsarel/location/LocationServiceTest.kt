/*
 * Runs LocationService under Robolectric against a device whose place the test sets, and checks
 * the current location that AppSharedPreferences holds. Each test starts the service with create
 * and then startCommand. It waits until the first fix's name is stored, then moves the device. The
 * second test cuts the network before the move and collects uncaught exceptions through the
 * process-wide default handler.
 */
package com.calsarel.location

import com.calsarel.Host
import com.calsarel.utils.AppSharedPreferences
import host.Device
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {

    @Test
    fun keepsTheStoredLocationUpToDateAsFixesCome() {
        // The test reads the same preferences the service writes, so each check sees what the
        // service stored.
        val pref = AppSharedPreferences(RuntimeEnvironment.getApplication())
        Device.place(-1.9441, 30.0619, "KN 4 Ave, Kigali")
        Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1)
        // The first fix must be stored before the move, so that the later wait can only be met by
        // the second fix.
        Host.waitUntil { pref.getCurrentLocation().name == "KN 4 Ave, Kigali" }
        Device.place(-1.9536, 30.0937, "KG 544 St, Kigali")
        Host.waitUntil { pref.getCurrentLocation().name == "KG 544 St, Kigali" }
        // Besides the name, the stored latitude must be the second fix's -1.9536 and not the first
        // fix's -1.9441.
        assert(pref.getCurrentLocation().latitude == -1.9536)
    }

    @Test
    fun aFixWithoutNetworkKeepsTheLastAddressAndTheAppRunning() {
        val crashes = CopyOnWriteArrayList<Throwable>()
        // The old handler is kept so it can be put back before the assertions run.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // As on the device, an exception no thread catches ends the app.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        val pref = AppSharedPreferences(RuntimeEnvironment.getApplication())
        Device.place(-1.9441, 30.0619, "KN 4 Ave, Kigali")
        Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1)
        Host.waitUntil { pref.getCurrentLocation().name == "KN 4 Ave, Kigali" }
        Device.online = false
        Device.place(-1.9536, 30.0937, "KG 544 St, Kigali")
        // This runs the work the new fix queued on the main looper. There is no stored change to
        // wait for, so the sleep gives other threads time to fail if they are going to.
        ShadowLooper.idleMainLooper()
        Thread.sleep(500)
        // The network and the handler are restored before asserting, so a failed assertion leaves
        // neither changed for later tests.
        Device.online = true
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals("KN 4 Ave, Kigali", pref.getCurrentLocation().name)
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
