/*
 * Lets the user log in with a phone number. The country picker validates it, and the button sends
 * the full number through AuthViewModel. The observer either stores the login and moves to
 * OtpActivity after two seconds, or hides the loader and shows the error.
 */
package com.calsarel.views.welcome

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.calsarel.R
import com.calsarel.databinding.ActivityLoginBinding
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.utils.TopDialog
import com.calsarel.viewmodels.AuthViewModel

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var viewModel: AuthViewModel
    private lateinit var pref: AppSharedPreferences
    private lateinit var topDialog: TopDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are built before the view model; the login button reads viewModel only when
        // tapped, after initViewModel has set it.
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
        initViewModel()
    }

    private fun initViews() {
        topDialog = TopDialog(this)
        pref = AppSharedPreferences(this)

        binding.back.back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Ties the phone field to the picker, so fullNumber and isValidFullNumber use its text
        // with the chosen country code.
        binding.countryCodePicker.registerCarrierNumberEditText(binding.phone)

        binding.btnLogin.setOnClickListener {
            if (isValid()) {
                showLoader()
                viewModel.authAPICall(this, phone = binding.countryCodePicker.fullNumber)
            }
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[AuthViewModel::class.java]
        // As on registration: a login with data is stored and the code is verified next.
        viewModel.getAuthDataObserver().observe(this) {
            // The loader stays up on success, through the two-second wait until the next screen
            // opens.
            if (it.data != null) {
                topDialog.sneakSuccess(it.message)
                pref.setLogin(it)
                Handler(Looper.getMainLooper()).postDelayed({
                    startActivity(Intent(this, OtpActivity::class.java))
                    finish()
                }, 2000L)
            } else {
                hideLoader()
                topDialog.sneakError(it.message)
            }
        }
    }

    private fun isValid(): Boolean {
        // Spaces are removed before the empty check, so a field of only spaces counts as empty.
        if (binding.phone.text.toString().trim().replace(" ", "").isEmpty()) {
            topDialog.sneakError(getString(R.string.error_empty_phone))
            return false
        }
        if (!binding.countryCodePicker.isValidFullNumber) {
            topDialog.sneakWarning(getString(R.string.error_invalid_phone))
            return false
        }
        return true
    }

    private fun showLoader() {
        binding.loader.loader.visibility = View.VISIBLE
    }

    private fun hideLoader() {
        binding.loader.loader.visibility = View.GONE
    }
}
