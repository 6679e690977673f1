/*
 * Shows the dashboard home screen. It greets the user by the stored first name, opens
 * RequestActivity with preset extras from the emergency button, and opens the dialer from the
 * help-line button. It also keeps a label updated with the stored current location. initViews
 * wires this up from onCreateView and starts a background thread that refreshes the location every
 * 10 seconds. onDestroyView interrupts that thread so it stops.
 */
package com.calsarel.views.dashboard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calsarel.R
import com.calsarel.databinding.FragmentHomeBinding
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.views.request.RequestActivity

class HomeFragment : Fragment() {

    private lateinit var binding: FragmentHomeBinding
    private lateinit var pref: AppSharedPreferences
    /**
     * Background location poller: null until currentLocation starts it, and interrupted in
     * onDestroyView.
     */
    private var poller: Thread? = null

    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHomeBinding.inflate(layoutInflater)

        initViews()

        return binding.root
    }

    private fun initViews() {
        pref = AppSharedPreferences(requireContext())

        binding.name.text = "Hi, ${pref.loginData.fname}"

        binding.emergency.setOnClickListener {
            val intent = Intent(binding.root.context, RequestActivity::class.java).apply {
                // Presets one emergency type, an empty additional-info list and selected = 1 for
                // RequestActivity to read.
                putStringArrayListExtra("emergencyType", arrayListOf("Life Threatening Emergency"))
                putStringArrayListExtra("additionalInfo", arrayListOf())
                putExtra("selected", 1)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        }

        binding.helpLine.apply {
            setOnClickListener {
                // ACTION_DIAL only fills the dialer with the help-line number; the user still
                // places the call.
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:${getString(R.string.help_line)}")
                }
                startActivity(intent)
            }
        }

        currentLocation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The interrupt wakes the poller from Thread.sleep with InterruptedException, which the
        // outer catch turns into the end of the thread.
        poller?.interrupt()
    }

    // Polls the stored location every 10 seconds while the screen is shown, until its view is
    // destroyed
    private fun currentLocation() {
        poller = Thread {
            try {
                // The interrupt flag is checked only once, before the loop; a thread that is
                // already interrupted finishes the activity instead of polling.
                if (!Thread.interrupted()) {
                    // At most 1,000,001 polls 10 s apart, about 115 days, unless an interrupt ends
                    // it earlier.
                    for (i in 0..1000000) {
                        try {
                            // Reads the location only while the activity's window is shown; any
                            // exception here is swallowed so the next cycle retries.
                            if (activity?.window?.decorView?.rootView?.isShown == true ){
                                val location = pref.getCurrentLocation()
                                // The view may only be changed on the main thread, so the value
                                // read here is posted there.
                                activity?.runOnUiThread { binding.location.text = location.name }
                            }
                        } catch (e: Exception){
                            // ignored, retried on the next poll
                        }
                        // The sleep sits outside the inner try, so an interrupt escapes it and
                        // reaches the outer catch.
                        Thread.sleep(10000)
                    }
                } else {
                    requireActivity().finish()
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }.apply { start() }
    }
}
