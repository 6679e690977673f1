/*
 * Stand-in for the Sneaker library (stubs/, see README), which no registry here serves: a coloured
 * banner with the title at the top of the activity, shown for the given duration.
 */
package com.irozon.sneaker

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Shows the title as a plain TextView at the top of the activity's decor view, in a fixed colour
 * for each kind, and removes it after the duration.
 */
class Sneaker private constructor(private val activity: Activity) {
    private var title = ""
    private var titleColor = Color.WHITE
    private var duration = 3000L

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Sneaker(activity)
    }

    fun setTitle(title: String, colorRes: Int): Sneaker {
        this.title = title
        titleColor = ContextCompat.getColor(activity, colorRes)
        return this
    }

    fun setDuration(duration: Int): Sneaker {
        this.duration = duration.toLong()
        return this
    }

    fun sneakError() = sneak(Color.parseColor("#D32F2F"))

    fun sneakSuccess() = sneak(Color.parseColor("#2E7D32"))

    fun sneakWarning() = sneak(Color.parseColor("#EF6C00"))

    private fun sneak(background: Int) {
        val decor = activity.window.decorView as ViewGroup
        val banner = TextView(activity).apply {
            text = title
            setTextColor(titleColor)
            setBackgroundColor(background)
            setPadding(48, 96, 48, 32)
        }
        decor.addView(banner, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        banner.postDelayed({ decor.removeView(banner) }, duration)
    }
}
