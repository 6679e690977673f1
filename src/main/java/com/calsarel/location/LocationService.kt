/*
 * Follows the device's location as a started service and keeps an address for it in shared
 * preferences. onCreate sets the static flag and, on API 26 and later, creates a silent channel
 * and goes foreground. Each fix from the listener is kept in mLocation and may start a reverse
 * geocode on the network pool, whose first address line is saved with the coordinates.
 */
package com.calsarel.location

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.calsarel.R
import com.calsarel.models.LocationModel
import com.calsarel.utils.AppSharedPreferences
import java.io.IOException
import java.util.Locale

class LocationService : Service() {
    private val TAG = "LocationService"
    private val NOTIFICATION_CHANNEL_ID = "Driver's location"
    private lateinit var pref: AppSharedPreferences


    /**
     * Companion values outlive any one instance; isServiceStarted tracks onCreate and onDestroy,
     * and mLocation holds the last fix, which may be null.
     */
    companion object {
        var isServiceStarted = false
        var mLocation: Location? = null
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        isServiceStarted = true
        pref = AppSharedPreferences(this)

        val noti = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentText("Calsarel is using your location")
            .setOngoing(false)
            .setSmallIcon(R.drawable.logo)

        // Channels exist only from API 26; on older versions the builder is made but never shown
        // and the service stays in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW

            )
            channel.description = NOTIFICATION_CHANNEL_ID
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)

            val notification = noti.build()
            try {
                // A failure here is caught and ignored, so onCreate still completes.
                startForeground(1, notification)
            } catch (e: Exception) {
            }
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        try {
            val locationHelper = LocationHelper()
            locationHelper.startListeningUserLocation(
                this, object : MyLocationListener {
                    override fun onLocationChanged(location: Location?) {
                        mLocation = location
                        mLocation?.let {
                            val locationData = pref.getCurrentLocation()
                            // A lookup runs only when both latitude and longitude differ from the
                            // stored ones; stored (10.0, 20.0) and new (10.0, 21.0) differ only in
                            // longitude, so no lookup runs.
                            if (locationData.latitude != it.latitude && locationData.longitude != it.longitude) {
                                // The geocoder call blocks, so it runs on the network pool and not
                                // on the main thread.
                                AppExecutors.instance?.networkIO()?.execute {
                                    getLocationDetails(this@LocationService, it.latitude, it.longitude)
                                }
                            }
                        }
                    }
                })
        } catch (e: Exception) {
        }
        // Asks the system to restart the service after it is killed and deliver the last intent
        // again.
        return START_REDELIVER_INTENT
    }


    private fun getLocationDetails(context: Context, lat: Double, lng: Double) {
        val gcd = Geocoder(context, Locale.getDefault())
        // The geocoder throws when it cannot reach its service, as with no network.
        val addresses = try { gcd.getFromLocation(lat, lng, 3) } catch (e: IOException) { null }
        // A null or empty result, or a failed lookup, leaves the stored location as it was.
        if (addresses != null && addresses.isNotEmpty()) {
            // Only the first line of the first address is stored, paired with the coordinates
            // passed in.
            pref.setCurrentLocation(LocationModel(addresses[0].getAddressLine(0).toString(),lat, lng))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isServiceStarted = false
    }

}
