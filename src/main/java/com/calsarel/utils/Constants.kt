/*
 * Collects stateless helpers for the backend address, number, text and date formatting, email
 * checks, and for wiring clickable links, spinners and the clipboard into views.
 */
package com.calsarel.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.calsarel.R
import com.calsarel.models.SelectItem
import com.calsarel.network.SpinnerInterface
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object Constants {

    const val BASE_URL = "https://api.example-service.example"

    const val APIFailed = "failed_api_response"

    /**
     * The backend's address for REST, socket, images and directions: the system property
     * calsarel.server when it is set (the stand-in server of stubs/), else the given default host.
     */
    fun serverUrl(default: String): String = System.getProperty("calsarel.server") ?: default


    /**
     * Uses US grouping and NumberFormat's default limit of three fraction digits, so 1234.5678
     * becomes 1,234.568.
     */
    fun numFormat(number: Double): String {
        val nf = NumberFormat.getInstance(Locale.US)
        return nf.format(number)
    }

    /**
     * Empty input fails before the Android email pattern is tried.
     */
    fun isValidEmail(email: String) : Boolean{
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Pads to two digits, so 7 becomes 07 and 42 stays 42. Zero or any negative value becomes 00.
     */
    fun attachZero(l: Long): String {
        return if (l < 1)
            "00"
        else if (l < 10){
            "0$l"
        }else
            l.toString()
    }

    /**
     * Lowercases everything, then uppercases only the first character, so hELLO wORLD becomes
     * Hello world. Empty text is returned as is.
     */
    fun capitalize(text: String): String{
        var output = text.lowercase()
        if (output.isNotEmpty())
            output = output.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() }
        return output
    }

    fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        val spannableString = SpannableString(this.text)
        var startIndexOfLink = -1
        for (link in links) {
            val clickableSpan = object : ClickableSpan() {
                override fun updateDrawState(textPaint: TextPaint) {
                    textPaint.color = resources.getColor(R.color.main_color)
                    textPaint.isUnderlineText = false
                }
                override fun onClick(view: View) {
                    // Resets the selection so the tapped span does not stay highlighted, then
                    // hands the click to the caller's listener.
                    Selection.setSelection((view as TextView).text as Spannable, 0)
                    view.invalidate()
                    link.second.onClick(view)
                }
            }
            // Each search starts one past the previous match, so links must be passed in the order
            // they appear and each phrase must occur after the one before it. A phrase listed
            // twice marks its next occurrence.
            startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1)

            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        this.movementMethod = LinkMovementMethod.getInstance()
        setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Parses with the first pattern and reformats with the second, both in the default locale. A
     * ParseException is printed and gives null.
     */
    fun getAbbreviatedFromDateTime(dateTime: String, dateFormat:String, field: String): String? {
        val input = SimpleDateFormat(dateFormat)
        val output = SimpleDateFormat(field)
        return try {
            output.format(input.parse(dateTime)!!)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

    fun setupSpinner(activity: Activity, spinner: Spinner, items: List<SelectItem>, listener: SpinnerInterface) {
        // Labels keep the order of items, so adapter positions index straight back into items when
        // a selection reports its id and label.
        val data = items.map {
            it.label
        }.toMutableList()
        val arrayAdapter = ArrayAdapter(activity, R.layout.spinner_item, data)
        spinner.adapter = arrayAdapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if(position>=0){
                    listener.selection(items[position].id, items[position].label)
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    fun Context.copyToClipboard(text: CharSequence) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is always User Id, whatever text is copied.
        val clip = ClipData.newPlainText("User Id", text)
        clipboard.setPrimaryClip(clip)
    }
}
