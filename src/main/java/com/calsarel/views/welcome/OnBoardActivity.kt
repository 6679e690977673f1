/*
 * Runs a three-page onboarding pager whose Next and Skip buttons move through the pages, then
 * fades the pager overlay out once Next is tapped on the last page. currentPage is shared by the
 * button handlers and the page-change listener, and the listener rewrites it whenever the pager
 * scrolls, so the buttons step from the page actually shown. nextButton sets the Next label from
 * currentPage, so it runs after each change to it. viewPager must set the adapter before any
 * handler runs, since each handler reads the adapter count with a non-null assertion.
 */
package com.calsarel.views.welcome

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.calsarel.R
import com.calsarel.adapter.welcome.OnboardViewPagerAdapter
import com.calsarel.databinding.ActivityOnBoardBinding
import com.calsarel.models.OnBoardModel

class OnBoardActivity : AppCompatActivity() {

    private lateinit var binding: ActivityOnBoardBinding
    /**
     * Index of the shown page, from 0 to count - 1; with three pages, 2 is the last.
     */
    private var currentPage = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnBoardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
    }

    private fun initViews() {
        viewPager(binding)
        binding.btnNext.setOnClickListener {
            // With three pages count - 1 is 2, so Next advances from page 0 or 1, and on page 2 it
            // ends onboarding instead.
            if (currentPage != binding.viewPager.adapter?.count!! - 1) {
                currentPage++
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Clearing the light-status-bars flag turns the status bar icons light against
                    // the blue bar set next.
                    window.decorView.windowInsetsController!!.setSystemBarsAppearance(
                        0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                }
                window.statusBarColor = getColor(R.color.main_blue_color)
                window.navigationBarColor = getColor(R.color.main_blue_color)
                // Fades out over 500 ms, then GONE drops the overlay from layout so it no longer
                // takes space or touches.
                binding.onBoard.animate().alpha(0f).setDuration(500).withEndAction {
                    binding.onBoard.alpha = 0f
                    binding.onBoard.visibility = View.GONE
                }
            }
            nextButton(binding)
            // On the last page currentPage is unchanged, so this sets the item the pager already
            // shows.
            binding.viewPager.currentItem = currentPage
        }
        binding.btnSkip.setOnClickListener {
            // Jumps straight to the last page, where the label becomes the get-started text;
            // onboarding still ends only when Next is tapped.
            currentPage = binding.viewPager.adapter?.count!! - 1
            nextButton(binding)
            binding.viewPager.currentItem = currentPage
        }

        //Buttons
        binding.btnLogin.setOnClickListener{
            startActivity(Intent(this, LoginActivity::class.java))
        }
        binding.btnRegister.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    private fun nextButton(binding: ActivityOnBoardBinding) {
        binding.btnNext.text = getString(if (currentPage == binding.viewPager.adapter?.count!! - 1) R.string.get_started else R.string.next)
    }

    private fun viewPager(binding: ActivityOnBoardBinding) {
        // A limit of 3 on each side keeps all three page fragments built at once.
        binding.viewPager.offscreenPageLimit = 3
        val pagerAdapter = OnboardViewPagerAdapter(supportFragmentManager)
        pagerAdapter.list = arrayListOf(
            OnBoardModel(
                R.drawable.board_1,
                "Emergency Care at Your Doorstep",
                "Calsarel specializes in rapid emergency response, using motorcycles equipped with essential medical kits. Our healthcare providers are trained to deliver emergency care directly to you, ensuring timely help when you need it most."
            ),
            OnBoardModel(
                R.drawable.board_2,
                "Rapid Emergency Response",
                "Our Ambucycles are designed for speed, reaching you in under 15 minutes. Each Calsarel is equipped with life-saving medical kits and driven by certified healthcare providers, ensuring that you receive critical care as soon as possible."
            ),
            OnBoardModel(
                R.drawable.board_3,
                "Expert Healthcare Providers",
                "Calsarel\u2019s riders are highly trained professionals who deliver standard emergency care on the spot. From cardiac arrest to severe injuries, our providers are equipped to stabilize your condition before transferring you to further medical facilities."
            )
        )
        binding.viewPager.adapter = pagerAdapter
        val indicator  = binding.dotsIndicator
        indicator.attachTo(binding.viewPager)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Fires repeatedly during a drag with the leftmost visible page, so the label can
                // change mid-swipe before onPageSelected settles it.
                currentPage = position
                nextButton(binding)
            }

            override fun onPageSelected(position: Int) {
                currentPage = position
                nextButton(binding)
            }

            override fun onPageScrollStateChanged(state: Int) {}

        })
    }

}
