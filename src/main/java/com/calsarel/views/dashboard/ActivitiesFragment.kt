/*
 * Shows the user's trips as a swipe-to-refresh list. onCreateView inflates the binding, sets up
 * the header, list and refresh control, then gets the TripViewModel, subscribes to its trips data
 * and requests a load. Each delivered list replaces the adapter, toggles the empty-state view and
 * stops the refresh spinner. Loads are requested again on pull-to-refresh and on each resume.
 */
package com.calsarel.views.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.calsarel.R
import com.calsarel.adapter.activities.ActivityAdapter
import com.calsarel.databinding.FragmentActivitiesBinding
import com.calsarel.viewmodels.TripViewModel

class ActivitiesFragment : Fragment() {
    private lateinit var binding : FragmentActivitiesBinding

    private lateinit var viewModel: TripViewModel

    companion object {
        @JvmStatic
        fun newInstance(): ActivitiesFragment {
            return ActivitiesFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentActivitiesBinding.inflate(layoutInflater)

        // initViews runs first; its refresh listener reads viewModel only when fired, by which
        // time initViewModel has assigned it.
        initViews()
        initViewModel()

        return binding.root
    }

    private fun initViews() {
        binding.header.title.text = getString(R.string.activity)
        binding.header.back.visibility = View.GONE

        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(requireContext())
            isNestedScrollingEnabled = false
        }

        with(binding.swipeContainer) {
            this.isRefreshing = false
            setProgressBackgroundColorSchemeColor(requireContext().getColor(R.color.main_color))
            setColorSchemeColors(requireContext().getColor(R.color.white))

            setOnRefreshListener {
                // The spinner stays on until the observer receives the next list and clears it.
                isRefreshing = true

                viewModel.getTrips(requireActivity())
            }
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(TripViewModel::class.java)

        // Observed with the activity as lifecycle owner; every emission replaces the whole list
        // shown.
        viewModel.tripsDataObserver().observe(requireActivity(), Observer {
            binding.noData.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE

            with(binding.recyclerView) {
                // A new ActivityAdapter is built for each delivered list rather than updating the
                // existing one.
                adapter = ActivityAdapter(it)
            }

            binding.swipeContainer.isRefreshing = false
        })

        viewModel.getTrips(requireActivity())
    }

    override fun onResume() {
        super.onResume()

        // The guard skips the reload if viewModel has not been assigned yet; otherwise trips are
        // fetched again each time the fragment resumes.
        if (::viewModel.isInitialized) viewModel.getTrips(requireActivity())
    }
}
