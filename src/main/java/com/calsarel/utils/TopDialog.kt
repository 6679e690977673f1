/*
 * Shows Sneaker banners over the given activity in three styles: error, success and warning. Each
 * uses the text as a white title and stays for 5000 ms.
 */
package com.calsarel.utils

import android.app.Activity
import com.calsarel.R
import com.irozon.sneaker.Sneaker

class TopDialog(private val mActivity: Activity) {

    fun sneakError(desc: String) {
        Sneaker.with(mActivity)
            .setTitle(desc, R.color.white)
            .setDuration(5000)
            .sneakError()
    }

    fun sneakSuccess(desc: String) {
        Sneaker.with(mActivity)
            .setTitle(desc, R.color.white)
            .setDuration(5000)
            .sneakSuccess()
    }

    fun sneakWarning(desc: String) {
        Sneaker.with(mActivity)
            .setTitle(desc, R.color.white)
            .setDuration(5000)
            .sneakWarning()
    }
}
