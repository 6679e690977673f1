/*
 * Drives a phone-code check. On creation it shows the loader and asks DataViewModel.getOtp for a
 * code, and a successful reply starts a five-minute countdown. The five-slot pin view copies its
 * text into otpCode, and the verify button sends otpCode to otpVerify only when every slot is
 * filled. A successful verify marks the user logged in, replaces the pin area with the success
 * view and sets isSuccessful, so the same button then opens MainActivity. When the countdown ends,
 * a resend link asks for a new code the same way.
 */
package com.calsarel.views.welcome

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.calsarel.R
import com.calsarel.databinding.ActivityOtpBinding
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.utils.Constants
import com.calsarel.utils.TopDialog
import com.calsarel.viewmodels.DataViewModel
import com.calsarel.views.dashboard.MainActivity
import com.chaos.view.PinView

class OtpActivity : AppCompatActivity() {

    private lateinit var topDialog: TopDialog
    private lateinit var viewModel: DataViewModel
    private lateinit var binding: ActivityOtpBinding
    private lateinit var pref: AppSharedPreferences
    /**
     * Rewritten on every pin view change; it starts empty, so pressing verify before typing fails
     * the length check.
     */
    private var otpCode = ""
    /**
     * Set only by a successful verify reply; it turns the verify button from sending the code into
     * moving on to MainActivity.
     */
    private var isSuccessful: Boolean = false
    /**
     * Stays null until a code request succeeds; it is kept so onDestroy can cancel the countdown.
     */
    private var counterTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOtpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // initViews must run first because the observers set up in initViewModel use topDialog and
        // pref, which are lateinit and only assigned there.
        initViews()
        initViewModel()
    }

    private fun initViews() {
        topDialog = TopDialog(this@OtpActivity)
        pref = AppSharedPreferences(this@OtpActivity)
        pinViewSetup(binding.pinView)

        binding.apply {
            heading.text = getString(R.string.we_ve_sent_the_code_to_your_phone)
            successful.visibility = View.GONE
            btnVerify.setOnClickListener {
                if (isSuccessful.not()) {
                    // Codes that do not fill the pin view are rejected here and never reach
                    // otpVerify.
                    if (otpCode.length < binding.pinView.itemCount)
                        topDialog.sneakError(getString(R.string.error_empty_otp))
                    else {
                        showLoader()
                        // The loader stays visible until the otp-data observer hides it on the
                        // reply.
                        viewModel.otpVerify(this@OtpActivity, otpCode)
                    }
                } else {
                    startActivity(Intent(this@OtpActivity, MainActivity::class.java))
                    finish()
                }
            }
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this@OtpActivity).get(DataViewModel::class.java)
        // Both observers hide the loader first, because every request made from this screen shows
        // it before calling the view model.
        viewModel.getCommonDataObserver().observe(this@OtpActivity) {
            hideLoader()
            if (it.status) {
                // Runs after each successful code request, so it covers the first request and
                // every resend.
                startTimer()
                topDialog.sneakSuccess(it.message)
            } else {
                topDialog.sneakError(it.message)
            }
        }

        viewModel.getOtpDataObserver().observe(this@OtpActivity) {
            hideLoader()
            if (it.status) {
                // The login flag is saved before the view changes, so leaving the screen after
                // this point still counts as logged in.
                pref.setIsLogin(true)
                isSuccessful = true
                binding.apply {
                    successful.visibility = View.VISIBLE
                    otp.visibility = View.GONE
                }
            } else {
                topDialog.sneakError(it.message)
            }
        }
        // The first request is made only after both observers are attached, so its reply is not
        // missed.
        showLoader()
        viewModel.getOtp(this@OtpActivity)
    }

    private fun showLoader() {
        binding.loader.loader.visibility = View.VISIBLE
    }

    private fun hideLoader() {
        binding.loader.loader.visibility = View.GONE
    }

    /**
     * @param pinView
     */
    private fun pinViewSetup(pinView: PinView) {
        pinView.apply {
            setLineColor(getColor(R.color.main_color))
            // Sets the code length that the verify button's check compares otpCode against.
            itemCount = 5
            itemWidth = resources.getDimensionPixelSize(R.dimen.pv_pin_view_item_size)
            itemRadius = resources.getDimensionPixelSize(R.dimen.pv_pin_view_item_radius)
            itemSpacing = resources.getDimensionPixelSize(R.dimen.pv_pin_view_item_spacing)
            lineWidth = resources.getDimensionPixelSize(R.dimen.pv_pin_view_item_line_width)

            setAnimationEnable(true) // start animation when adding text

            setCursorVisible(true)
            cursorColor = ResourcesCompat.getColor(
                resources,
                R.color.main_color,
                theme
            )
            cursorWidth = resources.getDimensionPixelSize(R.dimen.pv_pin_view_cursor_width)

            setHideLineWhenFilled(false)
            isPasswordHidden = false
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    //Leave it as it is
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Holds the full current text, not just the changed part, so deletions shorten
                    // otpCode as well.
                    otpCode = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {
                    //Leave it as it is
                }
            })
        }
    }

    private fun startTimer() {
        // 300000 ms is five minutes, with a tick every 1000 ms; each tick rewrites the resend text
        // through updateTextUI.
        counterTimer = object : CountDownTimer(300000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                updateTextUI(millisUntilFinished)
            }

            override fun onFinish() {
                binding.apply {
                    anotherOTP.text = getString(R.string.haven_t_received_the_code_resend_another_code)
                    // Tapping the link shows the loader and repeats getOtp; a successful reply
                    // restarts the countdown through the common-data observer.
                    with(Constants) { anotherOTP.makeLinks(Pair("Resend another code", View.OnClickListener {
                        showLoader()
                        viewModel.getOtp(this@OtpActivity)
                    })
                    ) }
                }
            }
        }.apply { start() }
    }

    // The countdown goes with the screen.
    override fun onDestroy() {
        super.onDestroy()
        // The null-safe call covers a screen closed before any code request succeeded, when
        // counterTimer is still null.
        counterTimer?.cancel()
    }

    /**
     * @param milliSeconds
     */
    private fun updateTextUI(milliSeconds: Long) {
        // Integer division truncates: 125000 ms is 125 whole seconds, giving minute 2 and seconds
        // 5, which pass through attachZero and are joined as minute:seconds; with 999 ms left,
        // both parts are 0.
        val minute = Constants.attachZero(((milliSeconds / 1000) / 60))
        val seconds = Constants.attachZero((milliSeconds / 1000) % 60)
        binding.anotherOTP.text = getString(R.string.request_another_code) + "$minute:$seconds"
    }
}
