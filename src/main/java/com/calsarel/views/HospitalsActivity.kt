/*
 * Shows a map centred on the device's location, with a marker for it and markers for nearby
 * hospitals. onCreate sets up the header and asks for the map asynchronously, then observes
 * DataViewModel's hospital list and requests it, so the map and the list load independently. Once
 * the map is ready, location updates start, and each update drives all the marker work. The first
 * update centres the camera, every update adds or moves the user's marker, and hospital markers
 * are drawn from whatever list has arrived so far.
 */
package com.calsarel.views

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.calsarel.R
import com.calsarel.databinding.ActivityHospitalsBinding
import com.calsarel.models.HospitalResponseData
import com.calsarel.network.LocationInterface
import com.calsarel.utils.Reuse
import com.calsarel.viewmodels.DataViewModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class HospitalsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityHospitalsBinding
    private lateinit var viewModel: DataViewModel

    private lateinit var mMap: GoogleMap

    /**
     * Set after the first location update, so later updates never re-animate the camera.
     */
    private var isCentered:Boolean = false

    /**
     * Becomes true only once at least one hospital marker is drawn. If the list is still empty at
     * an update, it stays false and the next update tries again.
     */
    private var isHospital:Boolean = false

    /**
     * Starts empty, so location updates that come before the data draw no hospitals.
     */
    private var hospitals: List<HospitalResponseData> = listOf()

    private var currentLocationMarker: Marker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHospitalsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()

        initViewModel()
    }

    private fun initViews() {
        binding.header.back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        binding.header.title.text = getString(R.string.hospitals_nearby)
        googleMap()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[DataViewModel::class.java]

        viewModel.hospitalsObserver().observe(this) {
            // Only stores the list; markers are drawn on the next location update. Once isHospital
            // is true, hospitals delivered later are never added to the map.
            hospitals = it
        }

        viewModel.getHospitals()
    }

    private fun googleMap() {
        // Requires the layout to hold a SupportMapFragment under this id; the cast throws
        // otherwise.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.google_map_location) as SupportMapFragment

        // mMap is assigned before currentLocation starts, so the location callback, which uses
        // mMap, cannot run before the map exists.
        mapFragment.getMapAsync { googleMap ->
            mMap = googleMap

            mMap.mapType = GoogleMap.MAP_TYPE_NORMAL

            mMap.clear() //clear old markers

            mMap.uiSettings.isRotateGesturesEnabled = true
            mMap.uiSettings.isScrollGesturesEnabled = true

            currentLocation()
        }
    }

    private fun currentLocation() {
        Reuse.currentLocation(this, object : LocationInterface {
            override fun location(location: LatLng) {
                if (!isCentered) {
                    val googlePlex = CameraPosition.builder()
                        .target(
                            LatLng(
                                location.latitude,
                                location.longitude
                            )
                        ).zoom(13f).bearing(0f).build()

                    // Animates over 1000 ms to zoom 13 at the location; null means no completion
                    // callback.
                    mMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(googlePlex),
                        1000, null
                    )
                }
                isCentered = true

                // The first location update adds the marker; later ones move it.
                if (currentLocationMarker == null) currentLocationMarker = mMap.addMarker(
                    MarkerOptions()
                        .position(LatLng(location.latitude, location.longitude))
                )

                currentLocationMarker?.position = LatLng(location.latitude, location.longitude)

                if(!isHospital) {
                    hospitals.forEach {
                        isHospital = true
                        
                        // Each hospital marker uses a bitmap built from the hospital drawable, the
                        // hospital's name as title and its location text as snippet.
                        mMap.addMarker(
                            MarkerOptions()
                                .position(LatLng(it.latitude, it.longitude))
                                .icon(BitmapDescriptorFactory.fromBitmap(
                                    Reuse.getMarkerBitmapFromView(this@HospitalsActivity,
                                        ContextCompat.getDrawable(this@HospitalsActivity, R.drawable.icon_hospital_location)!!)))
                                .title(it.name)
                                .snippet(it.location)
                        )
                    }
                }
            }
        })
    }
}
