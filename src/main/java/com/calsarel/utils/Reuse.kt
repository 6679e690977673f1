/*
 * Gathers helpers used across screens. These are dialogs whose positive button calls a
 * PermissionDialog back, location fixes handed on as LatLng, and a map-marker bitmap. There are
 * also the directions URL with its polyline decoder, a distance in km, a connectivity check and
 * logout. logout builds on alertYesNo and currentLocation on LocationHelper; the object keeps no
 * state of its own.
 */
package com.calsarel.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import com.calsarel.R
import com.calsarel.location.LocationHelper
import com.calsarel.location.MyLocationListener
import com.calsarel.network.LocationInterface
import com.calsarel.network.PermissionDialog
import com.calsarel.views.welcome.OnBoardActivity
import com.google.android.gms.maps.model.LatLng

object Reuse {

    /**
     * The OK button only closes the dialog.
     */
    fun showAlert(message: String, activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.ok_button_title, null)
            .show()
    }

    /**
     * Explains why a permission is needed; the listener asks for it once the user agrees.
     */
    fun permissionDialogMessage(title: String, message: String, activity: Activity, listener: PermissionDialog) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok_button_title) { _, _ -> listener.response() }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Asks to confirm; only Yes calls the listener.
     */
    fun alertYesNo(activity: Activity, message: String, listener: PermissionDialog) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.yes) { _, _ -> listener.response() }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    /**
     * Hands every location fix, the first and the later ones, to the listener.
     */
    fun currentLocation(activity: Activity, listener: LocationInterface) {
        // Each call registers fresh updates, so calling twice hands the listener each fix twice.
        LocationHelper().startListeningUserLocation(activity, object : MyLocationListener {
            override fun onLocationChanged(location: Location?) {
                location?.let { listener.location(LatLng(it.latitude, it.longitude)) }
            }
        })
    }

    /**
     * Draws layout_user_marker with the given icon into a bitmap for a map marker.
     */
    fun getMarkerBitmapFromView(activity: Activity, drawable: Drawable): Bitmap {
        val view = activity.layoutInflater.inflate(R.layout.layout_user_marker, null)
        view.findViewById<ImageView>(R.id.image).setImageDrawable(drawable)
        // UNSPECIFIED lets the view take its natural size, which layout then applies before
        // drawing.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // At least 1 by 1, as createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(maxOf(1, view.measuredWidth), maxOf(1, view.measuredHeight), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun getDirectionURL(origin: LatLng, dest: LatLng, apiKey: String): String {
        return Constants.serverUrl("https://maps.googleapis.com") + "/maps/api/directions/json" +
                "?origin=${origin.latitude},${origin.longitude}" +
                "&destination=${dest.latitude},${dest.longitude}" +
                "&sensor=false&mode=driving&key=$apiKey"
    }

    /**
     * Decodes a polyline in the encoded format of directions responses.
     */
    fun decodePolyline(encoded: String): List<LatLng> {
        val poly = ArrayList<LatLng>()
        var index = 0
        var lat = 0
        var lng = 0
        // Each round reads a latitude delta and then a longitude delta, so the string holds whole
        // pairs.
        while (index < encoded.length) {
            for (coordinate in 0..1) {
                var shift = 0
                var result = 0
                var b: Int
                do {
                    // Each character carries 5 bits once 63 is subtracted; 0x20 or more means
                    // another chunk follows, e.g. A (65) gives 2, a single chunk.
                    b = encoded[index++].code - 63
                    result = result or ((b and 0x1f) shl shift)
                    shift += 5
                } while (b >= 0x20)
                // The low bit holds the sign: result 2 gives +1, and result 1 gives -1, as (1 shr
                // 1).inv() is -1.
                val delta = if (result and 1 != 0) (result shr 1).inv() else result shr 1
                if (coordinate == 0) lat += delta else lng += delta
            }
            // Deltas accumulate from 0 and count in units of 1e-5 degrees, so a running lat of 1
            // is 0.00001.
            poly.add(LatLng(lat / 1E5, lng / 1E5))
        }
        return poly
    }

    /**
     * The distance between two places in km.
     */
    fun distanceBetween(a: LatLng, b: LatLng): Double {
        val results = FloatArray(1)
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results)
        // Location.distanceBetween writes metres into results[0], e.g. 2500 m returns 2.5.
        return results[0] / 1000.0
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which counts as not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Once confirmed, forgets the login, leaves the socket and goes back to onboarding.
     */
    fun logout(activity: Activity) {
        // Nothing happens on No. On Yes the login flag is cleared and the shared socket
        // disconnected, then the new onboarding task replaces every activity and finish closes
        // this one.
        alertYesNo(activity, activity.getString(R.string.are_you_sure_you_want_to_logout), object : PermissionDialog {
            override fun response() {
                AppSharedPreferences(activity).setIsLogin(false)
                SocketHandler.get().disconnect()
                activity.startActivity(Intent(activity, OnBoardActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                activity.finish()
            }
        })
    }
}
