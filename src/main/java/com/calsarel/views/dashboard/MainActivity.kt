/*
 * Runs the main screen after login: a ViewPager of tabs kept in step with a bottom menu, whose
 * tabs depend on whether the logged-in user_type is 2 (patient) or not (rider). onCreate opens the
 * socket first, then sets up the views and permissions, then the view models. Location fixes go
 * through getLocationDetails, which reverse-geocodes them, emits them on the shared socket and
 * caches them in preferences. The current-trip observer sends the user on to the request or
 * active-emergency screen, and onResume asks for the current trip again.
 */
package com.calsarel.views.dashboard

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.calsarel.R
import com.calsarel.adapter.dashboard.ViewPagerAdapter
import com.calsarel.databinding.ActivityMainBinding
import com.calsarel.location.LocationService
import com.calsarel.models.LocationModel
import com.calsarel.network.LocationInterface
import com.calsarel.network.PermissionDialog
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.utils.Reuse
import com.calsarel.utils.SocketClient
import com.calsarel.utils.SocketEventType
import com.calsarel.utils.SocketHandler
import com.calsarel.viewmodels.DataViewModel
import com.calsarel.viewmodels.TripViewModel
import com.calsarel.views.request.ActiveEmergencyActivity
import com.calsarel.views.request.RequestActivity
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import io.socket.client.Socket
import java.util.Locale
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions

/**
 * Request code passed to requestPermissions for the location permission set;
 * onRequestPermissionsResult does not read it back.
 */
private const val LOCATION_REQUEST = 222

class MainActivity : AppCompatActivity() {
    /**
     * Time in epoch milliseconds of the last back press on the home page, used for the
     * double-press exit window; 0 until the first press.
     */
    private var backPressed: Long = 0
    private lateinit var binding: ActivityMainBinding
    private lateinit var viewModel: TripViewModel
    private lateinit var dataViewModel: DataViewModel
    private lateinit var pref: AppSharedPreferences
    private var currentPage: Int = 0
    /**
     * Set in initViews from the saved login data before the pager, the menu or the trip observer
     * read it; it picks both the tab layout and the navigation rules.
     */
    private var isPatient = true
    private lateinit var socket: SocketClient
    private lateinit var socketHandler: Socket

    /**
     * Registered as a field so it exists before the activity starts, as the result API needs;
     * askNotificationPermission launches it and a denial only shows an alert.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (!isGranted) {
                Reuse.showAlert(getString(R.string.please_accept_app_permissions), this)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // sockets must run before initViews, because the location callback started there emits
        // through socketHandler, a lateinit.
        sockets()
        initViews()
        initViewModel()
    }

    private fun initViewModel() {
        pref = AppSharedPreferences(this)
        viewModel = ViewModelProvider(this).get(TripViewModel::class.java)
        // Fires for each current-trip result, both the first call below and each refresh from
        // onResume; a null value is ignored.
        viewModel.currentEmergencyObserver().observe(this) {
            it?.let {
                if (isPatient) {
                    // Patient whose trip has status "0": reopen the request flow for that trip id
                    // with a fixed emergency type and an empty info list, marked as existing.
                    if (it.status == "0") { //continue with type of emergency screen
                        startActivity(Intent(this, RequestActivity::class.java).apply {
                            putStringArrayListExtra("emergencyType", arrayListOf("Life Threatening Emergency"))
                            putStringArrayListExtra("additionalInfo", arrayListOf())
                            putExtra("selected", it.user_type)
                            putExtra("existing", true)
                            putExtra("trip_id", it.id)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                    } else if (it.rider_id != null && it.rider_status == "1" && it.completed == 0) { //navigate to active emergency screen
                        startActivity(Intent(this, ActiveEmergencyActivity::class.java).apply {
                            putExtra("data", Gson().toJson(it))
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                    }
                } else {
                    // A non-patient is sent to the active screen for any trip with completed 0,
                    // whatever its status or rider fields.
                    if (it.completed == 0) { //navigate to active emergency screen
                        startActivity(Intent(this, ActiveEmergencyActivity::class.java).apply {
                            putExtra("data", Gson().toJson(it))
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                    }
                }
            }
        }

        viewModel.currentTripApi(this) // api call for current emergency

        dataViewModel = ViewModelProvider(this).get(DataViewModel::class.java)
        dataViewModel.reasonsDataObserver().observe(this) {
            it?.let {
                // Cancel reasons are cached in preferences so other screens can read them later
                // without another request.
                pref.setCancelReasons(it)
            }
        }
        dataViewModel.reasonsAPI(this) // fetch cancellation and type of emergency data
    }

    /**
     * Reverse-geocodes a fix, asking for up to 3 results but using only the first address line.
     * The same line is sent on the socket location event and saved as the current location. A null
     * result skips both. An empty list makes address[0] throw, and the catch discards that, so
     * nothing is emitted or stored. Any geocoder or socket exception is dropped in the same way.
     */
    private fun getLocationDetails(latitude: Double, longitude: Double) {
        val geoCoder = Geocoder(this, Locale.getDefault())
        try {
            val address = geoCoder.getFromLocation(latitude, longitude, 3)
            address?.let {
                val dic = JSONObject()
                dic.put(getString(R.string.param_user_id), AppSharedPreferences(this).loginData.id)
                dic.put(getString(R.string.param_location), address[0].getAddressLine(0).toString())
                dic.put(getString(R.string.param_latitude), latitude)
                dic.put(getString(R.string.param_longitude), longitude)
                socketHandler.emit(SocketEventType.LOCATION.name.lowercase(Locale.ROOT), dic)
                AppSharedPreferences(this).setCurrentLocation(
                    LocationModel(
                        address[0].getAddressLine(0).toString(), latitude, longitude
                    )
                )
            }
        } catch (_: Exception) {
        }
    }

    private fun initViews() {
        askNotificationPermission()
        checkLocationRequest()
        // Must be set before viewPager, because the adapter and the tab titles both depend on it.
        isPatient = AppSharedPreferences(this).loginData.user_type == 2
        viewPager(binding)
        // Menu ids map to pager indexes. Patients have 4 pages: home 0, search 1, history 2,
        // profile 3. Riders have no search page, so history is 1 and profile is 2. This must match
        // the titles built in viewPager and the reverse map in onPageSelected.
        if (isPatient) {
            binding.menu.setMenuResource(R.menu.bottom_menu)
            binding.menu.setOnItemSelectedListener {
                when (it) {
                    R.id.home -> binding.viewPager.currentItem = 0
                    R.id.search -> binding.viewPager.currentItem = 1
                    R.id.history -> binding.viewPager.currentItem = 2
                    R.id.profile -> binding.viewPager.currentItem = 3
                }
            }
        } else {
            binding.menu.setMenuResource(R.menu.rider_bottom_menu)
            binding.menu.setOnItemSelectedListener {
                when (it) {
                    R.id.home -> binding.viewPager.currentItem = 0
                    R.id.history -> binding.viewPager.currentItem = 1
                    R.id.profile -> binding.viewPager.currentItem = 2
                }
            }
        }

        // Selecting home at start lets the listener above put the pager on page 0.
        binding.menu.setItemSelected(R.id.home)
    }

    private fun viewPager(activityBinding: ActivityMainBinding) {
        // A limit of 5 is above both the 4 and the 3 page counts, so every tab fragment stays
        // alive when the user switches tabs.
        activityBinding.viewPager.offscreenPageLimit = 5
        val adapter = ViewPagerAdapter(supportFragmentManager, this, isPatient)
        val fragmentName = ArrayList<String>()
        fragmentName.add(getString(R.string.home))
        // Title order must match the adapter's pages: patients get Home, Search, Activity,
        // Profile; riders get Home, Activity, Profile.
        if (isPatient) {
            fragmentName.add(getString(R.string.search))
        }
        fragmentName.add(getString(R.string.activity))
        fragmentName.add(getString(R.string.my_profile))
        adapter.list = fragmentName
        binding.viewPager.adapter = adapter
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            // Reverse of the menu map in initViews, so a swipe updates the menu. For example, a
            // rider swiping to position 1 selects history.
            override fun onPageSelected(position: Int) {
                if (isPatient) {
                    when (position) {
                        0 -> activityBinding.menu.setItemSelected(R.id.home)
                        1 -> activityBinding.menu.setItemSelected(R.id.search)
                        2 -> activityBinding.menu.setItemSelected(R.id.history)
                        3 -> activityBinding.menu.setItemSelected(R.id.profile)
                    }
                } else {
                    when (position) {
                        0 -> activityBinding.menu.setItemSelected(R.id.home)
                        1 -> activityBinding.menu.setItemSelected(R.id.history)
                        2 -> activityBinding.menu.setItemSelected(R.id.profile)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun checkLocationRequest() {
        // All five must be granted for the service and location lookup to start; otherwise an
        // explanation dialog is shown first.
        val perm = arrayOf(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE
        )
        if (EasyPermissions.hasPermissions(this, *perm)) {
            // The static flag stops a second start of LocationService while one is running.
            if (!LocationService.isServiceStarted) startService(Intent(this, LocationService::class.java))
            Reuse.currentLocation(
                this, object : LocationInterface {
                    override fun location(location: LatLng) {
                        getLocationDetails(location.latitude, location.longitude)
                    }
                })
        } else {
            Reuse.permissionDialogMessage(
                getString(R.string.current_location_permission),
                getString(R.string.location_permission_desc),
                this,
                object : PermissionDialog {
                    override fun response() {
                        // Only asked after the user responds to the explanation dialog; the answer
                        // arrives in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(
                            this@MainActivity, perm, LOCATION_REQUEST
                        )
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the current trip each time the activity comes back to the foreground, so the
        // observer can move the user to a trip that changed meanwhile; the guard skips the call if
        // viewModel has not been set.
        if (::viewModel.isInitialized) {
            viewModel.currentTripApi(this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // Once the system permission dialog closes, asks Reuse for the current location and sends
        // it through getLocationDetails, as the granted path in checkLocationRequest does.
        Reuse.currentLocation(
            this, object : LocationInterface {
                override fun location(location: LatLng) {
                    getLocationDetails(location.latitude, location.longitude)
                }
            })
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Granted: nothing to do. A rationale is due: only an alert, with no request.
            // Otherwise the system prompt is launched.
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Notifications are already permitted.
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                Reuse.showAlert(getString(R.string.please_accept_app_permissions), this)
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        currentPage = binding.viewPager.currentItem
        // Off the home tab, back returns to home through the menu listener instead of leaving.
        if (currentPage > 0) {
            binding.menu.setItemSelected(R.id.home)
        } else {
            // Two presses on home within 1000 ms exit. For example, a press at 5000 shows the
            // toast, then a press at 5600 passes because 6000 > 5600. A second press at 6200 only
            // shows the toast again.
            if (backPressed + 1000 > System.currentTimeMillis()) {
                onBackPressedDispatcher.onBackPressed()
                moveTaskToBack(true)
            } else {
                Toast.makeText(
                    baseContext, getString(R.string.press_once_again_to_exit), Toast.LENGTH_SHORT
                ).show()
            }
            // Updated on every home-page press, so each press starts a new 1000 ms window.
            backPressed = System.currentTimeMillis()
        }
    }

    private fun sockets() {
        // connect must run before SocketHandler.get, which hands back the socket shared with
        // getLocationDetails.
        socket = SocketClient(this)
        socket.connect()
        socketHandler = SocketHandler.get()
        // The location event name is the enum name in lower case, the same name that
        // getLocationDetails emits on; incoming payloads are only logged.
        socketHandler.on(SocketEventType.LOCATION.name.lowercase(Locale.ROOT)) { args: Array<Any?> ->
            Log.wtf("socialClient", args.toString())
        }
    }
}
