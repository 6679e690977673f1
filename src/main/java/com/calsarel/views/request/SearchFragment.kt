/*
 * Shows a screen where the user picks emergency-type chips, additional-info chips and one of two
 * ride kinds, then opens RequestActivity with those choices. Both chip rows are first built from
 * the types saved in preferences, then rebuilt whenever the view model delivers a reply, which is
 * also saved for the next visit. The choices live in two string lists and an int, which the click
 * listeners keep in step with what the screen shows. isValid gates the find button, and onResume
 * fetches the types again and clears the ride choice.
 */
package com.calsarel.views.request

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.calsarel.R
import com.calsarel.adapter.dashboard.EmergencyRidesModel
import com.calsarel.adapter.dashboard.RideAdapter
import com.calsarel.databinding.FragmentSearchBinding
import com.calsarel.models.AdditionalInfo
import com.calsarel.models.EmergencyType
import com.calsarel.network.SpinnerInterface
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.utils.TopDialog
import com.calsarel.viewmodels.DataViewModel
import com.calsarel.views.HospitalsActivity

class SearchFragment : Fragment() {

    private lateinit var binding: FragmentSearchBinding
    private lateinit var viewModel: DataViewModel
    private lateinit var topDialog: TopDialog
    private lateinit var pref: AppSharedPreferences
    /**
     * Id of the chosen ride: 0 means none, which isValid rejects, and a pick sets it to the third
     * value of one of the two ride models built in populateRides, 1 or 3.
     */
    private var selected: Int = 0
    /**
     * Labels of the chosen type chips; a chip is matched by its text, not by its id.
     */
    private var emergencyType = arrayListOf<String>()
    private var additionalInfo = arrayListOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSearchBinding.inflate(layoutInflater)
        // initViews must run first, because the observer set up in initViewModel uses pref and
        // topDialog, which are lateinit and assigned there.
        initViews()
        initViewModel()
        return binding.root
    }

    private fun initViews() {
        topDialog = TopDialog(requireActivity())
        pref = AppSharedPreferences(requireContext())
        binding.header.title.text = getString(R.string.declare_emergency)
        binding.header.back.visibility = View.GONE
        // Builds the chips from the saved list so the rows have content before the network reply
        // arrives.
        emergencyTypes(binding, pref.getEmergencyTypes().emergency)
        additionalInformation(binding, pref.getEmergencyTypes().info)

        binding.btnHospitals.setOnClickListener {
            val intent = Intent(binding.root.context, HospitalsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        binding.btnFind.setOnClickListener {
            if(isValid()) {
                // Typed text is sent as one more entry in a copy of the list of chosen chips, so
                // the selection itself keeps only the chips.
                val types = ArrayList(emergencyType)
                // The check trims, but the untrimmed text is what gets sent, so "  fall " goes out
                // with its spaces.
                if(binding.emergencySearch.text.toString().trim().isNotEmpty()) {
                    types.add(binding.emergencySearch.text.toString())
                }
                val intent = Intent(binding.root.context, RequestActivity::class.java)
                intent.putStringArrayListExtra("emergencyType", types)
                intent.putStringArrayListExtra("additionalInfo", additionalInfo)
                intent.putExtra("selected", selected)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
        rides(binding)
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[DataViewModel::class.java]
        // Each reply rebuilds both chip rows unselected, so both selection lists are emptied with
        // them to keep them matching the screen. The observer goes with this fragment's view.
        viewModel.emergencyDataObserver().observe(viewLifecycleOwner, Observer { response ->
            if (response != null) {
                emergencyType = ArrayList()
                additionalInfo = ArrayList()
                pref.setEmergencyTypes(response)
                emergencyTypes(binding, response.emergency)
                additionalInformation(binding, response.info)
            } else {
                topDialog.sneakError(getString(R.string.no_internet))
            }
        })
        // First request for the types; the reply reaches the observer above.
        viewModel.emergencyTypeAPI()
    }

    private fun rides(binding: FragmentSearchBinding) {
        binding.recyclerView.let { recyclerView ->
            recyclerView.isNestedScrollingEnabled = false
            // Two columns, so the two rides sit side by side.
            recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        }
        populateRides()
    }

    private fun populateRides() {
        val list = arrayOf(
            EmergencyRidesModel(R.drawable.icon_bike, getString(R.string.calsarel), 1),
            EmergencyRidesModel(R.drawable.icon_7_seater, getString(R.string.ambulance), 3))
        binding.recyclerView.adapter = RideAdapter(selected, requireActivity(), list.toList(),
            object : SpinnerInterface {
                // For example, picking the item whose id string is "3" sets selected to 3, and
                // populateRides then builds a new adapter that is given that value.
                override fun selection(id: String, label: String) {
                    selected = id.toInt()
                    populateRides()
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // The checks skip this before the view exists; on the first display both are already set,
        // so the types are requested here as well as in initViewModel.
        if (::binding.isInitialized && ::viewModel.isInitialized) {
            viewModel.emergencyTypeAPI()
            // Each return to the screen clears the ride choice and redraws the grid with no ride
            // chosen.
            selected = 0
            populateRides()
        }
    }

    private fun emergencyTypes(binding: FragmentSearchBinding, data: List<EmergencyType>) {
        // Clearing first keeps a rebuild from stacking a second set of chips under the old ones.
        binding.emergencyTypes.removeAllViews()
        for (e in data) {
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_item, null)
            view.findViewById<TextView>(R.id.type).apply {
                text = e.emergency
                id = e.id
                // Toggles the type in or out of the selection
                setOnClickListener {
                    val select = emergencyType.firstOrNull{ it == e.emergency }
                    if (select == null) {
                        // The highlighted style marks a chosen chip; the else branch restores the
                        // plain style.
                        setBackgroundResource(R.drawable.btn_main_small)
                        setTextColor(requireContext().getColor(R.color.main_color))
                        emergencyType.add(e.emergency)
                    } else {
                        setBackgroundResource(R.drawable.btn_bg_small)
                        setTextColor(requireContext().getColor(R.color.text_gray))
                        // remove drops the first entry equal to this label.
                        emergencyType.remove(e.emergency)
                    }
                }
            }
            binding.emergencyTypes.addView(view)
        }
    }

    private fun additionalInformation(binding: FragmentSearchBinding, data: List<AdditionalInfo>) {
        // Works the same way as emergencyTypes, but for the additional-info row and the
        // additionalInfo list.
        binding.additionalInformation.removeAllViews()
        for (e in data) {
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_item, null)
            view.findViewById<TextView>(R.id.type).apply {
                text = e.info
                id = e.id
                // Toggles the info label in or out of the selection, with the same highlight as
                // the type chips.
                setOnClickListener {
                    val select = additionalInfo.firstOrNull{ it == e.info }
                    if (select == null) {
                        setBackgroundResource(R.drawable.btn_main_small)
                        setTextColor(requireContext().getColor(R.color.main_color))
                        additionalInfo.add(e.info)
                    } else {
                        setBackgroundResource(R.drawable.btn_bg_small)
                        setTextColor(requireContext().getColor(R.color.text_gray))
                        additionalInfo.remove(e.info)
                    }
                }
            }
            binding.additionalInformation.addView(view)
        }
    }

    /**
     * Passes when at least one type chip is chosen or the search text has three or more
     * characters besides the spaces around it, and a ride is chosen. For example, "ab" with no
     * chip fails, and "abc" with no chip passes.
     */
    private fun isValid(): Boolean {
        if(emergencyType.isEmpty()) {
            if(binding.emergencySearch.text.toString().trim().length < 3) {
                topDialog.sneakError(getString(R.string.error_empty_emergency_type))
                return false
            }
        }
        // This runs only once the type check has passed, so at most one error is shown per tap.
        if(selected == 0) {
            topDialog.sneakError(getString(R.string.error_empty_ride))
            return false
        }
        return true
    }

    companion object {
        /**
         * A no-argument factory, marked JvmStatic so Java code can call it on the class itself.
         */
        @JvmStatic
        fun newInstance() = SearchFragment()
    }
}
