/*
 * Stand-in for the ChipNavigationBar library (stubs/, see README), which no registry here serves:
 * one tab a menu item, the selected one highlighted; selecting a new tab tells the listener.
 */
package com.ismaeldivita.chipnavigation

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MenuInflater
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

/**
 * Makes one equal-width TextView tab for each item of the menu resource. A tab change recolours
 * every tab and tells the listener; choosing the current id again does nothing.
 */
class ChipNavigationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun interface OnItemSelectedListener {
        fun onItemSelected(id: Int)
    }

    private var listener: OnItemSelectedListener? = null
    private var selectedId = 0

    fun setMenuResource(menuRes: Int) {
        removeAllViews()
        val menu = PopupMenu(context, this).menu
        MenuInflater(context).inflate(menuRes, menu)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            addView(TextView(context).apply {
                id = item.itemId
                text = item.title
                gravity = Gravity.CENTER
                setOnClickListener { setItemSelected(item.itemId) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    fun getSelectedItemId() = selectedId

    fun setItemSelected(id: Int) {
        if (id == selectedId) return
        selectedId = id
        for (i in 0 until childCount) {
            val tab = getChildAt(i) as TextView
            tab.setBackgroundColor(if (tab.id == id) Color.parseColor("#FFCDD2") else Color.TRANSPARENT)
            tab.setTextColor(if (tab.id == id) Color.parseColor("#C62828") else Color.DKGRAY)
        }
        listener?.onItemSelected(id)
    }
}
