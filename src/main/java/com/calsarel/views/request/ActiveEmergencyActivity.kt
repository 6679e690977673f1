/*
 * Shows one active emergency trip between a patient and a rider: a map with both positions and the
 * route between them, plus a bottom sheet with the other party's details, chat, call, cancel and
 * complete actions. onCreate takes the shared socket, registers the trip observer, then reads the
 * trip id and starts loading the map. When the map is ready, each location callback asks the view
 * model for the trip. The observer reacts to its status and calls setData, which works out origin
 * and destination and starts riderLocationPath and then GetDirection to draw them. Cancel, reject
 * and complete are sent as socket events, and isCentered and isBound keep the camera from jumping
 * on later updates.
 */
package com.calsarel.views.request

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.calsarel.R
import com.calsarel.adapter.activities.CancelAdapter
import com.calsarel.databinding.ActivityActiveEmergencyBinding
import com.calsarel.models.ClientData
import com.calsarel.models.CurrentEmergencyResponseData
import com.calsarel.models.MapData
import com.calsarel.models.TripsResponseData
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
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class ActiveEmergencyActivity : AppCompatActivity() {
    private lateinit var binding: ActivityActiveEmergencyBinding
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>
    private lateinit var topDialog: TopDialog
    private lateinit var mMap: GoogleMap

    lateinit var pref: AppSharedPreferences


    /**
     * Taken from the id of the trip passed in the "data" extra; sent in every cancel, reject and
     * complete payload and used for each trip fetch.
     */
    var tripId = 0

    private lateinit var patient: ClientData
    private lateinit var rider: ClientData

    private lateinit var bounds: LatLngBounds

    /**
     * Result of Reuse.distanceBetween for the current origin and destination, recomputed on each
     * trip update.
     */
    private var distance = 0.0
    /**
     * Becomes true after the first route is drawn, so the camera is fitted to the bounds only
     * once.
     */
    private var isBound = false
    /**
     * Becomes true after the first location callback, so later callbacks refetch the trip without
     * moving the camera.
     */
    private var isCentered = false
    /**
     * True when the logged-in user_type is 2; it decides which party is origin, which details are
     * shown and which socket event cancels.
     */
    private var isPatient = false
    /**
     * Id of the chosen cancel reason; reset to empty each time the cancel panel opens.
     */
    private var reason = ""
    /**
     * Set only after a cancel or reject has been emitted, so the next back press leaves instead of
     * prompting again.
     */
    private var isCancelled = false

    /**
     * origin is always the viewer's own party and destination the other one; see setData.
     */
    private lateinit var origin: LatLng
    private lateinit var destination: LatLng
    /**
     * Read from the manifest metadata in initViews and passed to the directions URL.
     */
    private var apiKey = ""


    lateinit var socketHandler: Socket

    private lateinit var viewModel: TripViewModel


    /**
     * The observer registered in initViewModel uses pref and topDialog, which are set later in
     * initViews. It still works because trip data is only requested once the map started by
     * initViews is ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivityActiveEmergencyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        sockets()
        initViewModel()
        initViews()
    }

    private fun initViews() {
        pref = AppSharedPreferences(this)
        topDialog = TopDialog(this)
        val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        apiKey = ai.metaData["com.google.android.geo.API_KEY"].toString()
        googleMap()
        bottomSheet()
        // The whole trip is parsed from JSON, but only its id is kept; live details come from the
        // view model.
        val dataTrip =
            Gson().fromJson(intent.getStringExtra("data"), CurrentEmergencyResponseData::class.java)
        tripId = dataTrip.id
        // Kept hidden until setData has both a patient and a rider to show.
        binding.client.bottomSheet.visibility = View.GONE

    }


    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[TripViewModel::class.java]
        // The status checks run in order: rider_status "0", then status "2", then completed 1, so
        // only the first match shows a message. Each match schedules leaving after 3 seconds, but
        // setData still runs for that update.
        viewModel.tripDataObserver().observe(this) {
            if (it != null) {
                if (it.rider_status == "0") {
                    topDialog.sneakError("Rider has cancelled")
                    Handler(Looper.getMainLooper()).postDelayed({
                        onBackPressedDispatcher.onBackPressed()
                    }, 3000) //time in milisecond
                } else if (it.status == "2") {
                    topDialog.sneakError("Patient has cancelled")
                    Handler(Looper.getMainLooper()).postDelayed({
                        onBackPressedDispatcher.onBackPressed()
                    }, 3000) //time in milisecond

                } else if (it.completed == 1) {
                    topDialog.sneakSuccess("Emergency has been completed successfully")
                    Handler(Looper.getMainLooper()).postDelayed({
                        onBackPressedDispatcher.onBackPressed()
                    }, 3000) //time in milisecond
                }
                setData(binding, it)
            } else {
                topDialog.sneakError("Emergency has been cancelled")
                Handler(Looper.getMainLooper()).postDelayed({
                    onBackPressedDispatcher.onBackPressed()
                }, 2000) //2 seconds
            }
        }
    }


    private fun setData(binding: ActivityActiveEmergencyBinding, data: TripsResponseData) {
        // Recomputed on every update from the stored login data.
        isPatient = pref.loginData.user_type == 2
        // The patient's coordinates and location are asserted non-null here, outside the try
        // below, so a null one throws.
        patient = ClientData(
            data.id,
            data.patient_id,
            data.patient.email,
            data.patient.fname,
            data.patient.lname,
            data.patient.phone,
            data.latitude!!,
            data.longitude!!,
            data.location!!,
            "",
            data.patient.photo,
            data.emergency,
            data.info ?: ""
        )
        // Any failure while building the rider is swallowed, including a missing rider or a null
        // coordinate, location or plate. In that case rider keeps whatever an earlier update set,
        // and until an update has set it there is no route or rider to show.
        try {
            rider = ClientData(
                data.id,
                data.rider.id.toString().toInt(),
                data.rider.email,
                data.rider.fname,
                data.rider.lname,
                data.rider.phone,
                data.rider_latitude!!,
                data.rider_longitude!!,
                data.rider_location!!,
                data.rider.plate_no!!,
                data.rider.photo,
                "",
                ""
            )
        } catch (e: Exception) {

        }
        // With no rider yet, the sheet stays hidden and no route is drawn; a later update can
        // still fill it in.
        if (!this::rider.isInitialized) return
        // For a patient, origin is the patient and destination the rider; for a rider, it is the
        // reverse. The destination marker therefore always shows the other party.
        if (isPatient) {
            origin = LatLng(patient.latitude, patient.longitude)
            destination = LatLng(rider.latitude, rider.longitude)
        } else {
            destination = LatLng(patient.latitude, patient.longitude)
            origin = LatLng(rider.latitude, rider.longitude)
        }

        // Runs before the sheet is shown so the travel time and complete button are set first.
        riderLocationPath()
        binding.client.bottomSheet.visibility = View.VISIBLE
        val amount = Constants.numFormat(data.amount) + " RWF"
        binding.client.amount.text = amount
        // The chat screen receives the other party serialized as JSON, the same party shown in the
        // sheet.
        binding.client.chat.setOnClickListener {
            val intent = Intent(this, ChatActivity::class.java)
            intent.putExtra("data", Gson().toJson(if (isPatient) rider else patient))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        // A patient sees the rider's name, plate and photo. A rider sees the patient's name, and
        // the plateNo view shows the patient's emergency and info instead.
        if (isPatient) {
            binding.client.name.text = rider.fname + " " + rider.lname
            binding.client.plateNo.text = "Plate No: " + rider.plate_no
            if (rider.photo?.isNotEmpty() == true) {
                Glide.with(this).load(rider.photo).into(binding.client.photo)
            }
            // Listeners are set again on every update; the phone number is read from the field
            // when the button is tapped.
            binding.client.phone.setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:${rider.phone}")
                startActivity(intent)
            }

        } else {
            binding.client.name.text = patient.fname + " " + patient.lname
            binding.client.plateNo.text = patient.emergency + " " + patient.info
            if (patient.photo?.isNotEmpty() == true) {
                Glide.with(this).load(patient.photo).into(binding.client.photo)
            }
            binding.client.phone.setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:${patient.phone}")
                startActivity(intent)
            }
        }


    }


    /**
     * d is in milliseconds; dividing by 1000 and 60 with Long arithmetic truncates to whole
     * minutes, e.g. 150000 gives 2.
     */
    private fun updateTextUI(d: Long) {
        val minute = Constants.attachZero(d / 1000 / 60)
        binding.client.time.text = getString(R.string.travel_time) + " : " + minute + " MINS"
    }

    private fun bottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(binding.client.bottomSheet)
        // The cancel panel starts hidden; btnCancel swaps it in place of the on-route panel and
        // btnContinue swaps back.
        binding.client.cancel.visibility = View.GONE
        binding.client.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.client.recyclerView.isNestedScrollingEnabled = false
        binding.client.btnCancel.setOnClickListener {
            // Clearing the reason first makes cancelReasons hide the confirm button until a new
            // reason is picked.
            reason = ""
            cancelReasons()
            binding.client.onRoute.visibility = View.GONE
            binding.client.cancel.visibility = View.VISIBLE
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        binding.client.btnContinue.setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            binding.client.onRoute.visibility = View.VISIBLE
            binding.client.cancel.visibility = View.GONE
        }
        // Confirming goes through onBackPressed, so the reject prompt below is still shown.
        binding.client.btnCancelContinue.setOnClickListener {
            onBackPressed()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Until a cancel is sent, back asks for confirmation. A patient emits cancel_trip and a
        // rider emits reject_trip, each event name being the enum name in lowercase, both with the
        // user id, trip id and current reason. The reason is empty if back was pressed without
        // choosing one.
        if (!isCancelled) {
            Reuse.alertYesNo(this,
                getString(R.string.reject_request),
                object : PermissionDialog {
                    override fun response() {
                        topDialog.sneakSuccess("Request reject")
                        if (isPatient) {
                            val data = JSONObject()
                            data.put(getString(R.string.param_user_id), pref.loginData.id)
                            data.put(getString(R.string.param_trip_id), tripId)
                            data.put(getString(R.string.param_reason), reason)

                            socketHandler.emit(
                                SocketEventType.CANCEL_TRIP.name.lowercase(), data

                            )
                        } else {
                            val data = JSONObject()
                            data.put(getString(R.string.param_user_id), pref.loginData.id)
                            data.put(getString(R.string.param_trip_id), tripId)
                            data.put(getString(R.string.param_reason), reason)

                            socketHandler.emit(
                                SocketEventType.REJECT_TRIP.name.lowercase(), data
                            )
                        }
                        // After 2 seconds isCancelled is set and onBackPressed is called again,
                        // which now takes the else branch and leaves.
                        Handler(Looper.getMainLooper()).postDelayed({
                            isCancelled = true
                            onBackPressed()
                        }, 2000) //time in milisecond

                    }
                })
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * The confirm button appears only once a reason is chosen. Each selection stores its id and
     * rebuilds the adapter with that id, so the list is drawn again with the new current reason.
     */
    private fun cancelReasons() {
        binding.client.btnCancelContinue.visibility = if (reason.isEmpty()) View.GONE else View.VISIBLE
        binding.client.recyclerView.adapter = CancelAdapter(
            reason,
            pref.cancelReasons,
            object : SpinnerInterface {
                override fun selection(id: String, label: String) {
                    reason = id
                    cancelReasons()
                }
            })
    }

    private fun googleMap() {
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.google_map_location) as SupportMapFragment
        // The map loads asynchronously, and the trip is only fetched from inside this callback, so
        // mMap is set before GetDirection draws on it.
        mapFragment.getMapAsync { googleMap ->
            mMap = googleMap
            mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            mMap.clear()
            val mapSettings = mMap.uiSettings
            mapSettings.isRotateGesturesEnabled = true
            mapSettings.isScrollGesturesEnabled = true
            currentLocation()
        }
    }

    private fun currentLocation() {
        Reuse.currentLocation(this, object : LocationInterface {
            override fun location(location: LatLng) {
                // Zooms to 17 on the device position the first time only.
                if (!isCentered) {
                    val googlePlex = CameraPosition.builder()
                        .target(LatLng(location.latitude, location.longitude))
                        .zoom(17f).bearing(0F)
                        .build()
                    mMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(googlePlex),
                        1000,
                        null
                    )
                }
                isCentered = true
                // Each location callback fetches the trip again, which runs the observer and
                // redraws the route with fresh positions.
                viewModel.getTrip(this@ActiveEmergencyActivity, tripId)
            }
        })
    }

    private fun riderLocationPath() {
        // The complete button is hidden by default and shown again below only to a rider whose
        // distance is under 1.
        binding.client.btnComplete.visibility = View.GONE
        distance =
            Reuse.distanceBetween(
                origin, destination
            )

        // Confirming emits complete_trip with the user and trip id; the completed status then
        // arrives through the observer.
        binding.client.btnComplete.setOnClickListener {
            Reuse.alertYesNo(this,
                getString(R.string.service_provided_sure),
                object : PermissionDialog {
                    override fun response() {
                        val data = JSONObject()
                        data.put(getString(R.string.param_user_id), pref.loginData.id)
                        data.put(getString(R.string.param_trip_id), tripId)

                        socketHandler.emit(
                            SocketEventType.COMPLETE_TRIP.name.lowercase(), data

                        )
                    }
                })
        }
        if (!isPatient) {
            if (distance < 1) {
                binding.client.btnComplete.visibility = View.VISIBLE
            }
        }

        // Travel time is distance divided by the bike_speed string resource, which gives hours,
        // times 3600 and 1000 to get milliseconds. For example, distance 3 and speed 30 give 0.1
        // h, 360000 ms, shown as 6 minutes. The resource must parse as a number or this throws.
        updateTextUI((((distance / getString(R.string.bike_speed).toDouble()) * 60 * 60) * 1000).toLong())
        // Built here for use when the route arrives; it holds just the two end points.
        bounds = LatLngBounds.Builder()
            .include(LatLng(origin.latitude, origin.longitude))
            .include(destination)
            .build()
        // A new request is started on every trip update; each result clears and redraws the map.
        GetDirection(
            Reuse.getDirectionURL(
                LatLng(origin.latitude, origin.longitude),
                destination, apiKey
            )
        ).execute()
    }

    private fun sockets() {
        socketHandler = SocketHandler.get()
    }

    /**
     * The HTTP call runs in doInBackground off the main thread; onPostExecute runs on the main
     * thread and draws the result.
     */
    private inner class GetDirection(val url: String) :
        AsyncTask<Void, Void, List<List<LatLng>>>() {
        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Void?): List<List<LatLng>> {
            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()
            val result: MutableList<List<LatLng>> = ArrayList()
            try {
                val response = client.newCall(request).execute()
                val data = response.body!!.string()
                val respObj = Gson().fromJson(data, MapData::class.java)
                val path: MutableList<LatLng> = ArrayList()
                // Only the first route's first leg is used; the decoded polylines of all its steps
                // are joined into one path.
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
        override fun onPostExecute(result: List<List<LatLng>>) {
            val lineOption = PolylineOptions()
            // The result holds at most one path; the style calls repeat per path with the same
            // values.
            for (i in result.indices) {
                lineOption.addAll(result[i])
                lineOption.width(10f)
                lineOption.color(Color.RED)
                lineOption.geodesic(true)
            }
            // Clearing first removes the previous update's markers and line before they are drawn
            // again.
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
                MarkerOptions().position(destination)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            Reuse.getMarkerBitmapFromView(
                                this@ActiveEmergencyActivity,
                                ContextCompat.getDrawable(
                                    this@ActiveEmergencyActivity,
                                    if (isPatient) R.drawable.icon_rider else R.drawable.icon_patient
                                )!!
                            )
                        )
                    )
            )

            mMap.addPolyline(lineOption)

            // The camera fits both end points with 150 px padding on the first route only, so the
            // user's own panning is kept afterwards.
            if (!isBound) {

                mMap.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        bounds,
                        150
                    ), 1000, null
                )
            }
            isBound = true
        }

    }
}
