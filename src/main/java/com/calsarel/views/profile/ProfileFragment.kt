/*
 * Builds the profile tab: a header with the stored user's name, phone and photo, and a fixed menu
 * list whose taps open a screen, a link or a share sheet, or log out. initViews runs once from
 * onCreateView and creates the preferences helper before setData reads it, then wires the
 * adapter's selection callback. onResume calls setData again, so login data stored while another
 * screen was on top shows up when the tab returns.
 */
package com.calsarel.views.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.calsarel.R
import com.calsarel.adapter.profile.ProfileAdapter
import com.calsarel.databinding.FragmentProfileBinding
import com.calsarel.models.ProfileItem
import com.calsarel.network.SpinnerInterface
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.utils.Constants
import com.calsarel.utils.Reuse
import com.bumptech.glide.Glide

class ProfileFragment : Fragment() {
    private lateinit var binding: FragmentProfileBinding
    private lateinit var pref: AppSharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentProfileBinding.inflate(layoutInflater)
        initViews()
        return binding.root
    }

    private fun initViews() {
        pref = AppSharedPreferences(requireContext())
        binding.header.title.text = getString(R.string.profile)
        binding.header.back.visibility = View.GONE

        setData(binding)

        // The array order is the on-screen order, and each entry pairs an icon with a localized
        // label.
        val dataArray = arrayOf(
            ProfileItem(R.drawable.icon_profile, getString(R.string.personal_details)),
            ProfileItem(R.drawable.icon_privacy, getString(R.string.privacy_policy)),
            ProfileItem(R.drawable.icon_phone, getString(R.string.help_center)),
            ProfileItem(R.drawable.icon_info, getString(R.string.about_us)),
            ProfileItem(R.drawable.icon_file, getString(R.string.terms_and_conditions)),
            ProfileItem(R.drawable.icon_share, getString(R.string.share_app)),
            ProfileItem(R.drawable.icon_rate, getString(R.string.rate_app)),
            ProfileItem(R.drawable.icon_logout, getString(R.string.logout)),
        )

        binding.recyclerView.also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.isNestedScrollingEnabled = false
            // Each branch compares id with the same string resource used as a label, so a tap
            // matches only when the adapter reports the item's label text as its id.
            it.adapter = ProfileAdapter(requireContext(), dataArray.toList(), object: SpinnerInterface{
                override fun selection(id: String, label: String) {
                    if (id == getString(R.string.personal_details)) {
                        startActivity(Intent(requireContext(), ProfileActivity::class.java))
                    } else if (id == getString(R.string.about_us)) {
                        // About us and help center both open a URL taken from string resources in
                        // whichever app handles ACTION_VIEW.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_about))))
                    } else if (id == getString(R.string.share_app)) {
                        // The plain-text ACTION_SEND is wrapped in a chooser, so the user picks
                        // the target app on every share.
                        val sendIntent: Intent = Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, "Hey Check out Calsarel")
                            type = "text/plain"
                        }
                        startActivity(Intent.createChooser(sendIntent, "Share Calsarel App"))
                    } else if (id == getString(R.string.help_center)) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_contact))))
                    } else if (id == getString(R.string.logout)) {
                        Reuse.logout(requireActivity())
                    }
                }
            })
        }
    }

    private fun setData(binding: FragmentProfileBinding) {
        // The login data is read from preferences on every call, so each refresh shows the values
        // currently stored.
        val data = pref.loginData

        binding.also {
            // Each name part goes through Constants.capitalize before the two parts are joined by
            // one space.
            it.name.text = "${Constants.capitalize(data.fname)} ${Constants.capitalize(data.lname)}"
            it.phone.text = data.phone
            // A null or empty photo skips Glide, so the image the layout already holds stays in
            // place.
            if (data.photo != null && data.photo!!.isNotEmpty()) {
                Glide.with(requireActivity()).load(data.photo).into(it.photo)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // setData needs both lateinit fields, and this check keeps onResume from touching them
        // before initViews has assigned them.
        if (::pref.isInitialized && ::binding.isInitialized) {
            setData(binding)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = ProfileFragment()
    }
}
