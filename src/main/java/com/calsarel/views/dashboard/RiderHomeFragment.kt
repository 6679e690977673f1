/*
 * Shows a rider a map and a list of patients, keeping both in step with a trip view model and
 * socket events. onCreateView builds the views, then the view model observer, then the socket
 * listeners. The map loads asynchronously, and its first location fix centres the camera and asks
 * the view model for patients. Each list the view model publishes replaces the shared patients
 * field, refreshes the adapter and, once the map exists, redraws the markers. Socket events either
 * drop a cancelled patient locally or trigger a reload, and onResume reloads as well.
 */
package com.calsarel.views.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.calsarel.R
import com.calsarel.adapter.dashboard.PatientAdapter
import com.calsarel.databinding.FragmentRiderHomeBinding
import com.calsarel.models.CancelPatient
import com.calsarel.models.EmergencyDeclared
import com.calsarel.models.PatientResponseData
import com.calsarel.network.LocationInterface
import com.calsarel.network.SpinnerInterface
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.utils.Reuse
import com.calsarel.utils.SocketEventType
import com.calsarel.utils.SocketHandler
import com.calsarel.utils.SocketListeners
import com.calsarel.viewmodels.TripViewModel
import com.calsarel.views.request.DriverRequestActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import io.socket.client.Socket
import java.util.Locale

class RiderHomeFragment : Fragment() {

    private lateinit var binding: FragmentRiderHomeBinding
    private lateinit var viewModel: TripViewModel
    /**
     * Assigned only in the getMapAsync callback, so it can still be unset when the first patient
     * list arrives.
     */
    private lateinit var mMap: GoogleMap
    private lateinit var currentLocation: LatLng
    private lateinit var pref: AppSharedPreferences
    private lateinit var recyclerAdapter: PatientAdapter
    /**
     * Set after the first location fix, so the camera animates and the marker is placed once;
     * later fixes only reload patients.
     */
    private var isCentered = false
    private lateinit var socketHandler: Socket
    /**
     * The last list from the view model, minus any patient a cancel event removed. The click
     * handler and the emergency check both read it.
     */
    private var patients = listOf<PatientResponseData>()
    private lateinit var listeners: SocketListeners

    companion object{
        @JvmStatic
        fun newInstance(): RiderHomeFragment {
            return RiderHomeFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentRiderHomeBinding.inflate(layoutInflater)
        // The map, socket and location callbacks all call viewModel. initViewModel assigns it
        // here, before the socket listeners exist and before the asynchronous map callback can
        // run.
        initViews()
        initViewModel()
        sockets()
        return binding.root
    }


    private fun initViews() {
        pref = AppSharedPreferences(requireContext())
        // Without a saved location this starts at 0.0, 0.0.
        val stored = pref.getCurrentLocation()
        currentLocation = LatLng(stored.latitude, stored.longitude)
        googleMap()
        val spinnerListener = object : SpinnerInterface {
            override fun selection(id: String, label: String) {
                // The id must parse as an Int and match a listed trip_id; otherwise toInt or [0]
                // throws.
                val patient = patients.filter {
                    it.trip_id == id.toInt()
                }[0]
                val intent = Intent(requireContext(), DriverRequestActivity::class.java)
                // The whole selected patient travels as Gson JSON under the "data" extra.
                intent.putExtra("data", Gson().toJson(patient))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                requireActivity().startActivity(intent)
            }
        }
        recyclerAdapter = PatientAdapter(requireContext(), spinnerListener)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.isNestedScrollingEnabled = false
        binding.recyclerView.adapter = recyclerAdapter
    }

    private fun sockets() {
        socketHandler = SocketHandler.get()
        listeners = SocketListeners(socketHandler)
        // Event names are the enum constant names lowercased. For example, CANCEL_TRIP is listened
        // for as cancel_trip.
        listeners.on(SocketEventType.CANCEL_TRIP.name.lowercase(Locale.ROOT)) { arg: Array<out Any> ->
            if (arg[0] != null && arg[0].toString().isNotEmpty()) {
                val resp = Gson().fromJson(arg[0].toString(), CancelPatient::class.java)
                // On the UI thread, where the list is also replaced by each reload.
                activity?.runOnUiThread {
                    // The cancelled patient is removed by matching the event's user_id to
                    // patient_id, with no reload. Only the adapter refreshes, so that patient's
                    // map marker stays until the next reload.
                    patients = patients.filter { it.patient_id != resp.user_id }
                    patientsData()
                }
            }
        }
        listeners.on(SocketEventType.DECLARE_EMERGENCY.name.lowercase(Locale.ROOT)) { arg: Array<out Any> ->
            if (arg[0] != null && arg[0].toString().isNotEmpty()) {
                val resp = Gson().fromJson(arg[0].toString(), EmergencyDeclared::class.java)
                // reload only when the patient is not listed yet
                if (patients.none { it.patient_id == resp.data.user_id } && activity != null) {
                    viewModel.getPatients(requireActivity())
                }
            }
        }
        // Any online event reloads the full list and ignores its payload.
        listeners.on(SocketEventType.ONLINE.name.lowercase(Locale.ROOT)) {
            if (activity != null)
                viewModel.getPatients(requireActivity())
        }
    }

    // The socket's listeners go with the view.
    override fun onDestroyView() {
        super.onDestroyView()
        listeners.off()
    }

    private fun googleMap() {
        (childFragmentManager.findFragmentById(R.id.google_map_location) as SupportMapFragment?)!!.getMapAsync {
            mMap = it
            it.mapType = GoogleMap.MAP_TYPE_NORMAL
            it.clear()
            it.uiSettings.isRotateGesturesEnabled = true
            it.uiSettings.isScrollGesturesEnabled = true
            // Location tracking starts only once the map exists, since the location callback moves
            // mMap's camera.
            currentLocation()
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[TripViewModel::class.java]
        // The observer is bound to this fragment's view, so it goes with the view it draws on.
        viewModel.patientsDataObserver().observe(viewLifecycleOwner) { patientsList ->
            patients = patientsList!!
            patientsData()
            // Until the map is ready there is nothing to draw on; its first fix reloads the list.
            if (!this::mMap.isInitialized) return@observe
            // Clearing also removes the first-fix marker, so the rider's marker is redrawn from
            // currentLocation before the patient markers.
            mMap.clear()
            mMap.addMarker(
                MarkerOptions().position(
                    LatLng(currentLocation.latitude, currentLocation.longitude)
                )
            )
            // Each patient gets a marker whose bitmap Reuse.getMarkerBitmapFromView builds from
            // the icon_patient drawable.
            for (model in patientsList) {
                mMap.addMarker(
                    MarkerOptions().position(
                        LatLng(
                            model.latitude,
                            model.longitude
                        )
                    ).icon(
                        BitmapDescriptorFactory.fromBitmap(
                            Reuse.getMarkerBitmapFromView(
                                requireActivity(), ContextCompat.getDrawable(requireContext(), R.drawable.icon_patient)!!
                            )
                        )
                    )
                )
            }
        }
    }

    private fun patientsData() {
        // The adapter is refreshed on the UI thread, and not once the fragment has left its
        // activity.
        activity?.runOnUiThread {
            // toMutableList hands the adapter a new list, so later reassignments of patients don't
            // reach it until the next refresh.
            recyclerAdapter.setDataList(patients.toMutableList())
            recyclerAdapter.notifyDataSetChanged()
        }
    }

    private fun currentLocation() {
        // Each fix reported here updates currentLocation and reloads patients; only the first one
        // moves the camera.
        Reuse.currentLocation(requireActivity(), object : LocationInterface {
            override fun location(location: LatLng) {
                currentLocation = location
                if (!isCentered) { //for only first time
                    // First fix: zoom 17 with north up, animated over 1000 ms.
                    val googlePlex = CameraPosition.builder()
                        .target(LatLng(location.latitude, location.longitude))
                        .zoom(17f)
                        .bearing(0f)
                        .build()
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(googlePlex), 1000, null)
                    mMap.addMarker(
                        MarkerOptions().position(
                            LatLng(
                                location.latitude,
                                location.longitude
                            )
                        )
                    )
                }
                isCentered = true
                if (activity != null)
                    viewModel.getPatients(requireActivity())
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (activity != null) {
            // The check guards the lateinit field. After onCreateView has run it is set, so each
            // resume reloads the list.
            if (this::viewModel.isInitialized)
                viewModel.getPatients(requireActivity())
        }
    }
}
