/*
 * Supplies one onboarding fragment per OnBoardModel in list, so the page count follows the list's
 * size.
 */
package com.calsarel.adapter.welcome

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.calsarel.models.OnBoardModel
import com.calsarel.views.welcome.OnBoardFragment

class OnboardViewPagerAdapter(supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager) {
    var list = ArrayList<OnBoardModel>()
    override fun getCount(): Int {
       return list.size
    }

    override fun getItem(position: Int): Fragment {
         // Each position gets a new fragment built from its own model, so list must hold an entry
         // for every index below getCount.
         return when(position){
             0 -> OnBoardFragment.newInstance(list[position])
             else-> OnBoardFragment.newInstance(list[position])
         }
    }
}
