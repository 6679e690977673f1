/*
 * Collects a new user's registration details, checks them in a fixed order, and sends them through
 * AuthViewModel; a response carrying data stores the login and moves on to OtpActivity after two
 * seconds. onCreate inflates the binding before initViews and initViewModel, since both use it.
 * Gender and date of birth come from the spinner callback and the date picker, which write
 * genderValue and dobValue for isValid and the submit click to read. The loader appears on submit
 * and is hidden only when the response has no data.
 */
package com.calsarel.views.welcome

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.calsarel.R
import com.calsarel.databinding.ActivityRegisterBinding
import com.calsarel.models.RegisterData
import com.calsarel.models.SelectItem
import com.calsarel.network.SpinnerInterface
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.utils.Constants
import com.calsarel.utils.Reuse
import com.calsarel.utils.TopDialog
import com.calsarel.viewmodels.AuthViewModel
import java.util.Calendar

class RegisterActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRegisterBinding
    private lateinit var viewModel: AuthViewModel
    private lateinit var pref: AppSharedPreferences
    private lateinit var topDialog: TopDialog

    /**
     * Starts at the current time; each date pick overwrites its year, month and day, so it seeds
     * the next dialog.
     */
    private val calDate: Calendar = Calendar.getInstance()
    /**
     * Stays empty until a date is picked, and isValid rejects the form while it is empty; the
     * stored form is yyyy-MM-dd.
     */
    private var dobValue: String = ""
    /**
     * Holds the spinner item's id, not its label; the placeholder's id is empty, so leaving it
     * selected fails validation.
     */
    private var genderValue: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
        initViewModel()
    }

    private fun initViews() {
        topDialog = TopDialog(this)
        pref = AppSharedPreferences(this)

        binding.back.back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.dob.setOnClickListener { dobPicker() }

        // Links each picker to its number field so fullNumber and isValidFullNumber combine the
        // chosen country code with the typed digits.
        binding.countryCodePicker.registerCarrierNumberEditText(binding.phone)
        binding.eCountryCodePicker.registerCarrierNumberEditText(binding.emergencyPhone)

        binding.btnCreateAccount.setOnClickListener {
            // Only reached when every check in isValid passes; condition, emergency contact and
            // affiliation are sent as typed, without checks.
            if (isValid()) {
                showLoader()
                // The result is handled in authDataObserver, not here.
                viewModel.authAPICall(
                    activity = this,
                    register = RegisterData(
                        binding.fName.text.toString().trim(),
                        binding.lName.text.toString().trim(),
                        binding.email.text.toString().trim(),
                        dobValue,
                        genderValue,
                        binding.condition.text.toString().trim(),
                        binding.emergencyName.text.toString().trim(),
                        binding.eCountryCodePicker.fullNumber.trim(),
                        binding.affiliation.text.toString().trim(),
                        binding.countryCodePicker.fullNumber.trim()
                    )
                )
            }
        }

        Constants.setupSpinner(this, binding.gender, listOf(
            SelectItem("", "Select gender"),
            SelectItem("Female", "Female"),
            SelectItem("Male", "Male"),
            SelectItem("not_say", "Rather not say")
        ), object : SpinnerInterface {
            override fun selection(id: String, label: String) {
                genderValue = id
            }
        })
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[AuthViewModel::class.java]
        // Non-null data counts as success: the loader stays visible through the two-second pause
        // before OtpActivity replaces this screen; otherwise the loader is hidden and the message
        // is shown as an error.
        viewModel.getAuthDataObserver().observe(this) {
            if (it.data != null) {
                topDialog.sneakSuccess(it.message)
                pref.setLogin(it)
                Handler(Looper.getMainLooper()).postDelayed({
                    startActivity(Intent(this, OtpActivity::class.java))
                    finish()
                }, 2000L)
            }
            else {
                hideLoader()
                topDialog.sneakError(it.message)
            }
        }
    }

    private fun dobPicker() {
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                calDate.set(Calendar.YEAR, year)
                calDate.set(Calendar.MONTH, monthOfYear)
                calDate.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // The picker's month is zero-based, so choosing March gives monthOfYear 2 and
                // month 3.
                val month = monthOfYear + 1
                dobValue =
                    (year.toString() + "-" + Constants.attachZero(month.toLong()) + "-" + Constants.attachZero(dayOfMonth.toLong()))
                // Displays the stored yyyy-MM-dd value as day, short month name and year, while
                // dobValue keeps the numeric form.
                binding.dob.setText(
                    Constants.getAbbreviatedFromDateTime(
                        dobValue,
                        "yyyy-MM-dd",
                        "d MMM yyyy"
                    )
                )
            }

        // Opens six years before calDate's year, on calDate's month and day.
        val datePickerDialog = DatePickerDialog(
            this,
            DatePickerDialog.THEME_HOLO_DARK,
            dateSetListener, calDate.get(Calendar.YEAR) - 6, calDate.get(Calendar.MONTH),
            calDate.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }

    private fun isValid(): Boolean {
        // Checks run in order and stop at the first failure with a single message. Names are
        // measured after spaces are removed, so "A l" becomes "Al", length 2, and gets the warning
        // at the next check.
        if (binding.fName.text.toString().trim().replace(" ","").isEmpty()) {
            topDialog.sneakError(getString(R.string.error_empty_first_name))
            return false
        }

        if (binding.fName.text.toString().trim().replace(" ","").length<3) {
            topDialog.sneakWarning(getString(R.string.error_valid_first_name))
            return false
        }

        if (binding.lName.text.toString().trim().replace(" ","").isEmpty()) {
            topDialog.sneakError(getString(R.string.error_empty_last_name))
            return false
        }

        if (binding.lName.text.toString().trim().replace(" ","").length<3) {
            topDialog.sneakWarning(getString(R.string.error_valid_last_name))
            return false
        }

        // Email is only checked for emptiness here.
        if (binding.email.text.toString().trim().isEmpty()) {
            topDialog.sneakError(getString(R.string.error_empty_email))
            return false
        }

        if (genderValue.isEmpty()) {
            topDialog.sneakError(getString(R.string.error_empty_gender))
            return false
        }

        if (dobValue.isEmpty()) {
            topDialog.sneakError(getString(R.string.error_empty_dob))
            return false
        }

        if (binding.phone.text.toString().trim().replace(" ","").isEmpty()) {
            topDialog.sneakError(getString(R.string.error_empty_phone))
            return false
        }

        // Validity comes from the country code picker's full number, so a non-empty phone can
        // still be rejected.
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
