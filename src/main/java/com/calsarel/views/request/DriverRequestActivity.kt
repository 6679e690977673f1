/*
 * Shows an incoming emergency trip request to a rider: the patient's details in a bottom sheet, a
 * map with the route from the rider to the patient, a fare, and accept or reject actions sent over
 * the shared socket. initViews wires the view model, the ACCEPT_TRIP listener and the sheet
 * buttons, reads the Maps key, requests the map and parses the patient from the "data" extra. Once
 * the map is ready, each location fix sets origin, asks the view model for the trip and redraws
 * the route, and the trip observer can then update the destination or leave the screen. Acceptance
 * answers arrive on the socket and either close the screen or open ActiveEmergencyActivity.
 */
package com.calsarel.views.request

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.calsarel.R
import com.calsarel.adapter.activities.CancelAdapter
import com.calsarel.databinding.ActivityDriverRequestBinding
import com.calsarel.models.AcceptEmergencyResponse
import com.calsarel.models.CurrentEmergencyResponseData
import com.calsarel.models.MapData
import com.calsarel.models.PatientResponseData
import com.calsarel.network.LocationInterface
import com.calsarel.network.PermissionDialog
import com.calsarel.network.SpinnerInterface
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.utils.Constants
import com.calsarel.utils.Reuse
import com.calsarel.utils.SocketEventType
import com.calsarel.utils.SocketHandler
import com.calsarel.utils.TopDialog
import com.calsarel.viewmodels.TripViewModel
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import io.socket.client.Socket
import kotlin.math.ceil
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * This is declared at top level, outside the activity. riderLocationPath assigns it before
 * starting GetDirection, and onPostExecute reads it to fit the camera.
 */
lateinit var bounds: LatLngBounds

class DriverRequestActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDriverRequestBinding
    lateinit var socketHandler: Socket
    private lateinit var viewModel: TripViewModel
    lateinit var pref: AppSharedPreferences
    lateinit var patient: PatientResponseData
    /**
     * Holds the id of the chosen cancel reason. An empty value means no choice yet: it hides the
     * continue button and is sent as is with a reject.
     */
    private var reason = ""
    private var apiKey = ""
    /**
     * Once this is true, later location fixes update the route without moving the camera back to
     * the rider.
     */
    private var isCentered = false
    /**
     * When this is true, backPressed closes the screen at once instead of asking whether to reject
     * the request.
     */
    private var isCancelled = false
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    private lateinit var mMap: GoogleMap
    private lateinit var origin: LatLng
    private lateinit var destination: LatLng
    /**
     * Holds the fare from the latest distance; accepting the trip sends this value.
     */
    var amountValue = 0.0
    /**
     * Becomes true after the first route draw, so the camera fits to the route bounds only once.
     */
    private var isBound = false
    private lateinit var topDialog: TopDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivityDriverRequestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
    }

    private fun initViews() {
        topDialog = TopDialog(this)
        pref = AppSharedPreferences(this)
        // Setting isCancelled first makes the top back button skip the reject dialog and close the
        // screen directly.
        binding.back.setOnClickListener { isCancelled = true
            backPressed()
        }
        initViewModel()
        sockets()
        bottomSheet()
        val applicationInfo =
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // The Maps API key comes from manifest meta-data and is passed into each directions URL.
        apiKey = applicationInfo.metaData["com.google.android.geo.API_KEY"].toString()
        googleMap()
        setData()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[TripViewModel::class.java]
        // The observer runs once for each getTrip result, and getTrip is called on every location
        // fix.
        viewModel.tripDataObserver().observe(this) {
            if (it != null) {
                // Trip already taken by another rider
                if(it.status != "0" && it.rider_id!=pref.loginData.id){
                    topDialog.sneakError("Cancelled by Patient")
                    Handler(mainLooper).postDelayed({
                        onBackPressedDispatcher.onBackPressed()
                    }, 2000)
                    return@observe
                }
                // The trip's coordinates replace the patient's and refresh destination, so later
                // route draws aim at the trip's current position.
                patient.latitude = it.latitude!!
                patient.longitude = it.longitude!!
                patient.location = it.location.toString()
                destination = LatLng(patient.latitude, patient.longitude)
            } else {
                // A null trip closes the screen after 2 seconds without showing any message.
                Handler(mainLooper).postDelayed({
                    onBackPressedDispatcher.onBackPressed()
                }, 2000)
            }
        }
    }

    private fun setData() {
        patient = Gson().fromJson(
            intent.getStringExtra("data"),
            PatientResponseData::class.java
        )
        // This initial destination from the extra is used until the trip observer refreshes it.
        destination = LatLng(patient.latitude, patient.longitude)

        binding.patient.apply {
            emergency.text = patient.emergency
            patientLocation.text = patient.location
            // The additional-info block is shown only when info holds text.
            additional.isVisible = !patient.info.isNullOrEmpty()
            info.text = patient.info
            name.text = "${patient.fname} ${patient.lname}"
            phone.text = patient.phone
            // For example, trip_id 57 is shown as "#A0057".
            tripId.text = "#A00${patient.trip_id}"
            if(!patient.photo.isNullOrEmpty()){
                Glide.with(this@DriverRequestActivity).load(patient.photo).into(photo)
            }

        }

    }

    private fun googleMap() {
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.google_map_location) as SupportMapFragment
        // currentLocation starts only inside the map-ready callback, because the location callback
        // uses mMap.
        mapFragment.getMapAsync { googleMap ->
            mMap = googleMap
            mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            mMap.uiSettings.isRotateGesturesEnabled = true
            mMap.uiSettings.isScrollGesturesEnabled = true
            currentLocation()
        }
    }

    private fun bottomSheet() {
        // The sheet holds two panels, request and cancel, and the buttons below keep exactly one
        // of them visible.
        bottomSheetBehavior = BottomSheetBehavior.from(binding.patient.bottomSheet)
        binding.patient.apply {
            cancel.isVisible = false
            recyclerView.layoutManager = LinearLayoutManager(this@DriverRequestActivity)
            recyclerView.isNestedScrollingEnabled = false

            btnCancel.setOnClickListener {
                // Clearing reason stops an earlier choice from carrying over. The list is then
                // rebuilt, the sheet switches to the cancel panel and it expands.
                reason = ""
                cancelReasons()
                request.isVisible = false
                cancel.isVisible = true
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            btnAccept.setOnClickListener {
                // Accepting asks for confirmation first. On yes it emits ACCEPT_TRIP with the
                // rider id, the current amountValue and the trip id, and the answer is handled by
                // the listener in sockets().
                Reuse.alertYesNo(
                    this@DriverRequestActivity,
                    "Accept Emergency Request",
                    object : PermissionDialog{
                        override fun response() {
                            val data = JSONObject()
                            data.put(getString(R.string.param_user_id), pref.loginData.id)
                            data.put(getString(R.string.param_amount), amountValue)
                            data.put(getString(R.string.param_trip_id), patient.trip_id)
                            socketHandler
                                .emit(
                                    SocketEventType.ACCEPT_TRIP.name.lowercase(),
                                    data
                                )
                        }

                    }
                )

            }
            // Goes back to the request panel and collapses the sheet; the chosen reason is kept.
            btnContinue.setOnClickListener {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                request.isVisible = true
                cancel.isVisible = false
            }
            btnCancelContinue.setOnClickListener {
                // isCancelled is still false here, so backPressed shows the reject dialog, which
                // sends the chosen reason.
                backPressed()
            }
        }
    }

    private fun cancelReasons() {
        binding.patient.apply {
            // The adapter is rebuilt on every selection. The callback stores the id as reason and
            // calls cancelReasons again, so the new adapter receives the selected id and the
            // continue button appears once reason is set.
            btnCancelContinue.isVisible = reason.isNotEmpty()
            recyclerView.adapter = CancelAdapter(reason, pref.cancelReasons,
                object : SpinnerInterface {
                    override fun selection(id: String, label: String) {
                        this@DriverRequestActivity.reason = id
                        cancelReasons()
                    }

                })
        }
    }

    private fun currentLocation() {
        Reuse.currentLocation(this, object : LocationInterface {
            override fun location(location: LatLng) {
                // Only the first fix animates the camera to the rider, at zoom 17 over 1000 ms.
                if (!isCentered) {
                    val googlePlex = CameraPosition.builder()
                        .target(LatLng(location.latitude, location.longitude))
                        .zoom(17f)
                        .bearing(0f)
                        .build()
                    mMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(googlePlex),
                        1000,
                        null
                    )
                }
                isCentered = true
                origin = location
                // Every fix re-requests the trip, so the observer can notice a taken or missing
                // trip, and redraws the route from the new origin.
                viewModel.getTrip(this@DriverRequestActivity, patient.trip_id)
                riderLocationPath()
            }

        })
    }

    private fun sockets() {
        socketHandler = SocketHandler.get()
        // The listener sits on the shared socket and reads only the first argument. Messages are
        // posted with runOnUiThread so they run on the main thread whichever thread delivers the
        // event.
        socketHandler.on(SocketEventType.ACCEPT_TRIP.name.lowercase()) {
            if (it[0] != null && it[0].toString().isNotEmpty()) {
                val resp = Gson()
                    .fromJson(
                        it[0].toString(),
                        AcceptEmergencyResponse::class.java
                    )
                // If status is true the screen closes. If status is false but worked is true, the
                // success message shows and after 2 seconds ActiveEmergencyActivity opens with the
                // trip id, patient id and rider id, the other fields set to empty strings and
                // fixed numbers. Otherwise the error message shows and the screen stays open.
                if (resp.status) {
                    onBackPressedDispatcher.onBackPressed()
                } else if (resp.worked) {
                    runOnUiThread {
                        topDialog.sneakSuccess(
                            resp.message
                        )
                    }
                    Handler(Looper.getMainLooper()).postDelayed({
                        val i = Intent(this, ActiveEmergencyActivity::class.java)
                        val gson = Gson()
                        i.putExtra(
                            "data",
                            gson.toJson(
                                CurrentEmergencyResponseData(
                                    "", "", patient.trip_id, "", 0, patient.patient_id, "",
                                    pref.loginData.id, "1", "1", "", 0, "", 1, 0.0
                                )
                            )
                        )
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(i)
                    }, 2000)
                } else {
                    runOnUiThread {
                        topDialog.sneakError(
                            resp.message
                        )
                    }
                }
            }
        }
    }

    /**
     * Rejecting works in two passes. The first pass shows the confirmation, and on yes it shows a
     * notice, emits REJECT_TRIP with the rider id, trip id and reason, and after 2 seconds sets
     * isCancelled and calls itself. The second pass takes the else branch and leaves. Dismissing
     * the dialog does nothing.
     */
    fun backPressed() {
        if (!isCancelled) {
            Reuse
                .alertYesNo(
                    this@DriverRequestActivity,
                    getString(R.string.reject_request),
                    object : PermissionDialog {
                        override fun response() {
                            topDialog.sneakSuccess("Request reject")
                            val data = JSONObject()
                            data.put(
                                getString(R.string.param_user_id),
                                pref.loginData.id
                            )
                            data.put(getString(R.string.param_trip_id), patient.trip_id)
                            data.put(getString(R.string.param_reason), reason)
                            socketHandler.emit(
                                SocketEventType.REJECT_TRIP.name.lowercase(),
                                data
                            )
                            Handler(Looper.getMainLooper()).postDelayed({
                                isCancelled = true
                                backPressed()
                            }, 2000)
                        }
                    })
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun riderLocationPath() {
        // Example: a distance of 2.5 gives 3750.0, and a distance of 0.3125 gives 468.75, which
        // rounds up to 469.0. numFormat formats the number and " RWF" is appended.
        val distance = Reuse.distanceBetween(origin, destination)
        // Fare is 1500 per unit of distance, rounded up
        amountValue = ceil((distance * 1500))
        binding.patient.amount.text =
            "${Constants.numFormat(ceil(amountValue))} RWF"
        binding.patient.patientLocation.text = patient.location
        // The bounds span both the rider and the patient, for the one-time camera fit after the
        // first draw.
        bounds = LatLngBounds.builder()
            .include(LatLng(origin.latitude, origin.longitude))
            .include(destination)
            .build()
        val url = Reuse.getDirectionURL(
            LatLng(origin.latitude, origin.longitude),
            destination, apiKey
        )
        // Each location fix starts a new GetDirection request in the background.
        GetDirection(url).execute()

    }

    @SuppressLint("StaticFieldLeak")
    private inner class GetDirection(val url: String) :
        AsyncTask<Void, Void, List<List<LatLng>>>() {

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Void): List<List<LatLng>> {
            val okHttp = OkHttpClient()
            val request = Request.Builder().url(url).build()
            val result = ArrayList<List<LatLng>>()
            try {
                val response = okHttp.newCall(request).execute()
                val data = response.body!!.string()
                val gson = Gson()
                val respObj: MapData = gson.fromJson(data, MapData::class.java)
                val path: MutableList<LatLng> = ArrayList()
                for (i in 0 until respObj.routes[0].legs[0].steps.size) {
                    path.addAll(Reuse.decodePolyline(respObj.routes[0].legs[0].steps[i].polyline.points))
                }
                result.add(path)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        @Deprecated("Deprecated in Java")
        @SuppressLint("SuspiciousIndentation")
        override fun onPostExecute(result: List<List<LatLng>>) {
            val lineOption = PolylineOptions()
            // Width, colour and geodesic are set to the same values on each pass. An empty result
            // leaves the options with no points.
            for (i in result.indices) {
                lineOption.addAll(result[i])
                lineOption.width(10f)
                lineOption.color(Color.RED)
                lineOption.geodesic(true)
            }
            // Clearing first removes the previous markers and route, so each draw replaces the
            // last one with a rider marker, a patient-icon marker and the new line.
            mMap.clear()
            mMap.addMarker(
                MarkerOptions().position(
                    LatLng(
                        origin.latitude,
                        origin.longitude
                    )
                )
            )
            mMap.addMarker(
                MarkerOptions().position(
                    destination
                ).icon(
                    BitmapDescriptorFactory.fromBitmap(
                        Reuse.getMarkerBitmapFromView(
                            this@DriverRequestActivity,
                            ContextCompat.getDrawable(this@DriverRequestActivity, R.drawable.icon_patient)!!
                        )
                    )
                )
            )
            mMap.addPolyline(lineOption)
            // The camera fits the bounds with 200 px padding only on the first draw, so later
            // redraws leave the camera wherever the user has moved it.
            if (!isBound)
                mMap.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(bounds, 200),
                    1000,
                    null
                )
            isBound = true
        }
    }
}
