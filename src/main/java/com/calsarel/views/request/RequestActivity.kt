/*
 * Runs the screen that asks for help. It either declares a new emergency over the shared socket or
 * resumes one whose trip id came in the intent. It shows the user and nearby riders on a map, and
 * it lets the user cancel with a chosen reason. It moves to ActiveEmergencyActivity once an accept
 * event arrives. Control starts in initViews: the socket listeners are registered before any
 * declare is emitted, then the map loads, and its ready callback starts location updates. Each
 * location fix asks DataViewModel for riders and, once tripId is non-zero, asks TripViewModel for
 * the trip. The observers in initViewModel react to those replies.
 */
package com.calsarel.views.request

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.os.AsyncTask
import android.widget.LinearLayout

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.calsarel.R
import com.calsarel.adapter.activities.CancelAdapter
import com.calsarel.databinding.ActivityRequestBinding
import com.calsarel.models.AcceptEmergencyResponse
import com.calsarel.models.CancelResponse
import com.calsarel.models.CurrentEmergencyResponseData
import com.calsarel.models.LocationModel
import com.calsarel.models.MapData
import com.calsarel.network.LocationInterface
import com.calsarel.network.PermissionDialog
import com.calsarel.network.SpinnerInterface
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.utils.Reuse
import com.calsarel.utils.SocketEventType
import com.calsarel.utils.SocketHandler
import com.calsarel.utils.SocketListeners
import com.calsarel.utils.TopDialog
import com.calsarel.viewmodels.DataViewModel
import com.calsarel.viewmodels.TripViewModel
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

import java.util.Locale

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONArray
import org.json.JSONObject

class RequestActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRequestBinding
    private lateinit var mMap: GoogleMap
    private lateinit var pref: AppSharedPreferences
    /**
     * Read from the manifest meta-data in initViews and used only to build the directions URL.
     */
    private var apiKey = ""
    private lateinit var viewModel: DataViewModel
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    private lateinit var socketHandler: Socket
    /**
     * Set by riderLocationPath just before the route task starts, so onPostExecute can fit the
     * camera to both points.
     */
    private lateinit var bounds: LatLngBounds
    private lateinit var currentLocation: LatLng
    private lateinit var topDialog: TopDialog
    /**
     * Id of the picked cancel reason; an empty value means none is picked yet, which keeps the
     * confirm button hidden.
     */
    private var reason = ""
    /**
     * Lets only the first location fix animate the camera, so later fixes leave the user's panning
     * alone.
     */
    private var isCentered = false
    /**
     * Zero means the trip is not known yet; it is filled from the declare reply or from the
     * "trip_id" extra.
     */
    private var tripId = 0
    private lateinit var tripViewModel: TripViewModel
    private var emergencyType = ArrayList<String>()
    private var additionalInfo = ArrayList<String>()
    /**
     * User type sent with the declare; it also picks the sheet icon and label and is passed to the
     * rider lookup.
     */
    private var selected = 1
    /**
     * Cancel payload held back while tripId is still 0; the declare reply fills in the id and
     * sends it.
     */
    private var pendingCancel: JSONObject? = null
    /**
     * Holds the registrations made in sockets so onDestroy can remove them from the shared socket.
     */
    private lateinit var listeners: SocketListeners


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRequestBinding.inflate(layoutInflater)
        enableEdgeToEdge()
        setContentView(binding.root)
        initViews()
        // Both view models are lateinit and used inside the location callback, so they must be
        // assigned before the map's ready callback fires.
        initViewModel()
    }

    /**
     * Asks for confirmation. On yes it sends or defers the cancel, shows a banner, then closes the
     * screen. The local pref here shadows the field but reads the same login data.
     */
    private fun backPressed() {
        Reuse.alertYesNo(this, getString(R.string.cancel_service), object : PermissionDialog {
            @SuppressLint("MissingPermission")
            override fun response() {
                val data = JSONObject()
                val pref = AppSharedPreferences(this@RequestActivity)
                data.put(getString(R.string.param_user_id), pref.loginData.id)
                data.put(getString(R.string.param_reason), reason.ifEmpty { "Declined the request" })
                data.put(getString(R.string.param_trip_id), tripId)
                // The reason falls back to a fixed text when none was picked. Before the declare
                // reply has brought the trip id, the cancel waits for that reply.
                if (tripId == 0) pendingCancel = data
                else socketHandler.emit(SocketEventType.CANCEL_TRIP.name.lowercase(), data)
                topDialog.sneakSuccess("Request cancelled successfully")
                // The 2000 ms delay leaves the success banner on screen before the activity goes
                // back.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    onBackPressedDispatcher.onBackPressed()
                },2000)
            }
        })
    }

    @SuppressLint("MissingPermission")
    private fun initViews(){
        pref = AppSharedPreferences(this@RequestActivity)
        topDialog = TopDialog(this@RequestActivity)
        // Both lists are required extras; a missing one throws here, before any socket work.
        emergencyType = intent.extras!!.getStringArrayList("emergencyType")!!
        additionalInfo = intent.extras!!.getStringArrayList("additionalInfo")!!
        // The default of 1 selects the bike icon and the calsarel label below.
        selected = intent.getIntExtra("selected",1)
        // Runs before the map setup, so a declare can already be in flight while the map loads.
        sockets()
        apiKey = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.get("com.google.android.geo.API_KEY").toString()
        googleMap()
        bottomSheet()
    }

    @SuppressLint("CheckResult")
    private fun sockets(){
        // The socket comes from SocketHandler, so it is the same connection other screens use,
        // which is why listeners are removed in onDestroy.
        socketHandler = SocketHandler.get()
        listeners = SocketListeners(socketHandler)
        // The reply is parsed as CancelResponse; a reply with status false is ignored, leaving
        // tripId at 0.
        listeners.on(SocketEventType.DECLARE_EMERGENCY.name.lowercase(Locale.ROOT)) {args ->
            if (args[0]!=null && args[0].toString().isNotEmpty()){
                val resp: CancelResponse = Gson().fromJson(args[0].toString(), CancelResponse::class.java)
                if (resp.status){
                    // Until this reply arrives, tripId stays 0 and the location callback skips the
                    // trip lookup. A cancel made before then is sent now, on the UI thread where
                    // it was made.
                    runOnUiThread {
                        tripId = resp.data.id
                        pendingCancel?.let {
                            it.put(getString(R.string.param_trip_id), tripId)
                            socketHandler.emit(SocketEventType.CANCEL_TRIP.name.lowercase(), it)
                        }
                    }
                }
            }
        }
        // On a successful accept, the message shows at once and the next screen opens 2000 ms
        // later. The data passed there is built only from the reply's trip_id and id and the user
        // id, with the other fields set to blanks, zeros and ones.
        listeners.on(SocketEventType.ACCEPT_TRIP.name.lowercase(Locale.ROOT)) {args ->
            if (args[0]!=null && args[0].toString().isNotEmpty()){
                val resp: AcceptEmergencyResponse = Gson().fromJson(args[0].toString(), AcceptEmergencyResponse::class.java)
                if (resp.status){
                    runOnUiThread {
                        topDialog.sneakSuccess(resp.message)
                    }
                    // The handler posts to the main looper, so startActivity runs on the UI thread
                    // even though socket callbacks may not.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        startActivity(
                            Intent(this, ActiveEmergencyActivity::class.java)
                                .putExtra("data", Gson().toJson(
                                    CurrentEmergencyResponseData("","",resp.data!!.trip_id,
                                        "",0,pref.loginData.id,"",resp.data.id,"1","1",
                                        "",0,"",1,0.0)))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    },2000)
                }
            }
        }
        // A new request emits the declare with the user id, both lists as JSON arrays and the user
        // type. An existing one only restores the trip id, which stays 0 if the extra is absent.
        if (!intent.getBooleanExtra("existing",false)){
            val data = JSONObject()
            data.put(getString(R.string.param_user_id), AppSharedPreferences(this@RequestActivity).loginData.id)
            data.put(getString(R.string.param_emergency), JSONArray(emergencyType))
            data.put(getString(R.string.param_info), JSONArray(additionalInfo))
            data.put(getString(R.string.param_user_type), selected)
            socketHandler.emit(SocketEventType.DECLARE_EMERGENCY.name.lowercase(), data)

        }else{
            tripId = intent.getIntExtra("trip_id", 0)
        }
    }


    // The socket's listeners go with the screen.
    override fun onDestroy() {
        super.onDestroy()
        // Removing the listeners stops socket events from reaching this finished activity.
        listeners.off()
    }

    private fun initViewModel(){
        viewModel = ViewModelProvider(this)[DataViewModel::class.java]

        tripViewModel = ViewModelProvider(this)[TripViewModel::class.java]

        // Only a trip with status "0" keeps the screen open; a null trip or any other status sends
        // the user back.
        tripViewModel.tripDataObserver().observe(this) {
            if (it==null){
                onBackPressedDispatcher.onBackPressed()
            }
            else if (it.status != "0"){
                onBackPressedDispatcher.onBackPressed()
            }
        }

        // Each rider list redraws the map: clear, the user's own marker, then one rider icon per
        // model. This uses mMap and currentLocation, which are both set before userAPI is first
        // called from the location callback.
        viewModel.userDataObserver().observe(this) {
            // Clearing also removes any route polyline drawn earlier.
            mMap.clear()
            mMap.addMarker(MarkerOptions().position(LatLng(currentLocation.latitude,currentLocation.longitude)))
            it.forEach { model ->
                mMap.addMarker(MarkerOptions().position(LatLng(model.latitude,model.longitude))
                    .icon(BitmapDescriptorFactory.fromBitmap(Reuse.getMarkerBitmapFromView(this, ContextCompat.getDrawable(this, R.drawable.icon_rider)!!))))
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bottomSheet(){
        bottomSheetBehavior = BottomSheetBehavior.from(binding.rider.bottomSheet)
        binding.rider.apply {
            image.setImageResource(
                when (selected){
                    1 -> R.drawable.icon_bike
                    3 -> R.drawable.icon_7_seater
                    else -> R.drawable.icon_bike
                }
            )
            // Only selected 1 reads "calsarel"; every other value, including 3, reads "ambulance".
            searchLabel.text = "${getString(R.string.searching_for)} ${getString(if (selected==1) R.string.calsarel else R.string.ambulance)}"
            cancel.visibility = View.GONE

            recyclerView.apply {
                layoutManager = LinearLayoutManager(this@RequestActivity)
                isNestedScrollingEnabled = false
            }

            btnCancel.setOnClickListener {
                // Clearing the reason each time the panel opens hides the confirm button until a
                // reason is picked again.
                reason = ""
                cancelReasons()
                searching.visibility = View.GONE
                cancel.visibility = View.VISIBLE
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            btnContinue.setOnClickListener {
                // Returns to the searching view without cancelling; reason keeps its value until
                // the panel is opened again.
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                searching.visibility = View.VISIBLE
                cancel.visibility = View.GONE
            }
            btnCancelContinue.setOnClickListener {
                backPressed()
            }
        }

        binding.back.setOnClickListener { backPressed() }
    }


    /**
     * Rebuilds the adapter with the current reason, so the picked row can be shown as picked. For
     * example, tapping id "2" sets reason to "2", calls this again and makes the confirm button
     * visible.
     */
    private fun cancelReasons(){
        binding.rider.btnCancelContinue.visibility =  if (reason.isEmpty()) View.GONE else View.VISIBLE
        binding.rider.recyclerView.adapter = CancelAdapter(reason, pref.cancelReasons, object : SpinnerInterface {
            @SuppressLint("NotifyDataSetChanged")
            override fun selection(id: String, label: String) {
                reason = id
                cancelReasons()
            }
        })
    }

    private fun googleMap(){
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.google_map_location) as SupportMapFragment

        mapFragment.getMapAsync { googleMap ->
            mMap = googleMap
            mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            mMap.clear()
            mMap.uiSettings.isRotateGesturesEnabled = true
            mMap.uiSettings.isScrollGesturesEnabled = true
            currentLocation()
        }
    }

    @SuppressLint("MissingPermission")
    private fun currentLocation(){
        // Each fix stores currentLocation, adds a marker, then triggers the rider lookup and, when
        // tripId is known, the trip lookup.
        Reuse.currentLocation(this, object : LocationInterface{
            override fun location(location: LatLng) {
                currentLocation = location
                if (!isCentered){
                    val googlePlex = CameraPosition.builder()
                        .target(LatLng(location.latitude,location.longitude))
                        .zoom(17f)
                        .bearing(0f)
                        .build()

                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(googlePlex), 1000, null)
                }
                // Set after the check, so only the first fix animates the camera to zoom 17.
                isCentered = true
                // The marker is added without clearing; the rider observer clears and redraws it
                // when its data arrives.
                mMap.addMarker(MarkerOptions().position(LatLng(location.latitude,location.longitude)))
                viewModel.userAPI(this@RequestActivity, selected)
                // Skipped until tripId is known, so a new request is not looked up before the
                // declare reply.
                if (tripId!=0)
                    tripViewModel.getTrip(this@RequestActivity, tripId)
            }
        })
    }

    /**
     * Builds bounds around the rider and the destination, then fetches and draws the route between
     * them off the main thread.
     */
    private fun riderLocationPath(mMap: GoogleMap, dest: LatLng, location: LocationModel){
        val mBounds = LatLngBounds.builder()
        mBounds.include(LatLng(location.latitude, location.longitude))
        mBounds.include(dest)
        bounds = mBounds.build()

        GetDirection(Reuse.getDirectionURL(LatLng(location.latitude, location.longitude), dest, apiKey)).execute()
    }

    // Fetches a route from the directions URL and draws it on the map as a polyline
    @SuppressLint("StaticFieldLeak")
    private inner class GetDirection (val url : String) : AsyncTask<Void, Void, List<List<LatLng>>>() {

        /**
         * Uses only the first route's first leg, decoding each step's encoded polyline and
         * appending the points into one path. Any exception, such as a failed call or a reply with
         * no routes, leaves the result empty.
         */
        override fun doInBackground(vararg p0: Void?): List<List<LatLng>> {
            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()
            val result:  ArrayList<List<LatLng>> = ArrayList()
            try{
                val response = client.newCall(request).execute()
                val data = response.body!!.string()
                val respObj = Gson().fromJson(data,MapData::class.java)
                val path =  ArrayList<LatLng>()
                for (i in 0 until respObj.routes[0].legs[0].steps.size){
                    path.addAll(Reuse.decodePolyline(respObj.routes[0].legs[0].steps[i].polyline.points))
                }
                result.add(path)
            }
            catch (e:Exception){ e.printStackTrace() }
            return result
        }

        /**
         * The result holds at most one path. An empty result still adds an empty polyline and fits
         * the camera to bounds with 200 px padding.
         */
        override fun onPostExecute(result: List<List<LatLng>>) {
            val lineOption = PolylineOptions()
            for (i in result.indices){
                lineOption.addAll(result[i])
                lineOption.width(10f)
                lineOption.color(Color.RED)
                lineOption.geodesic(true)
            }
            mMap.addPolyline(lineOption)
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,200),1000,null)
        }
    }
}
