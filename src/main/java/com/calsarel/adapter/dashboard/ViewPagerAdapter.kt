/*
 * Builds the dashboard pages from a list of tab labels, choosing each page's fragment by comparing
 * its label with the activity's string resources. The list must be filled before the pager asks
 * for pages, because getCount returns its size.
 */
package com.calsarel.adapter.dashboard

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.calsarel.R
import com.calsarel.views.dashboard.ActivitiesFragment
import com.calsarel.views.dashboard.HomeFragment
import com.calsarel.views.dashboard.RiderHomeFragment
import com.calsarel.views.profile.ProfileFragment
import com.calsarel.views.request.SearchFragment

class ViewPagerAdapter(supportFragmentManager: FragmentManager, private val activity: Activity,private val isPatient:Boolean) : FragmentPagerAdapter(supportFragmentManager) {
    var list = ArrayList<String>()
    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Fragment {
        // Entries in list must be exactly these resource strings. Any other label falls back to
        // HomeFragment, even when isPatient is false.
        return  when(list[position]){
            activity.getString(R.string.home) -> {
                // For the home tab, isPatient picks the patient home page or the rider home page.
                if (isPatient) HomeFragment.newInstance()
                else RiderHomeFragment.newInstance()
            }
            activity.getString(R.string.search) -> SearchFragment.newInstance()
            activity.getString(R.string.activity) -> ActivitiesFragment.newInstance()
            activity.getString(R.string.my_profile) -> ProfileFragment.newInstance()
            else -> HomeFragment.newInstance()
        }
    }
}
