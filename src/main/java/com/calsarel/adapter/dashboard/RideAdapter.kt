/*
 * Shows a fixed list of ride options, each with a title and an icon, and highlights the one whose
 * id equals selected. Taps report the option's id and title through the SpinnerInterface. The
 * adapter never changes selected or the list, so the highlight stays the same for the adapter's
 * lifetime.
 */
package com.calsarel.adapter.dashboard

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calsarel.R
import com.calsarel.databinding.LayoutRideBinding
import com.calsarel.network.SpinnerInterface

class RideAdapter(private val selected: Int,
                  val activity: Activity,
                  private val items: List<EmergencyRidesModel>,
                  private val listener: SpinnerInterface) :
    RecyclerView.Adapter<RideAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: LayoutRideBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = LayoutRideBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = items[position]
        val binding = holder.binding
        binding.title.text = data.title
        // data.icon must be a drawable resource id, which is resolved against the activity.
        binding.icon.setImageDrawable(ContextCompat.getDrawable(activity,data.icon))
        // Both branches set a background, so a recycled row never keeps an old highlight. For
        // example, with selected = 2 only the option with id 2 gets the blue background.
        binding.dashboard.background = ContextCompat.getDrawable(holder.itemView.context,if (selected == data.id) R.drawable.btn_main_blue_small else R.drawable.btn_bg_small)
        binding.dashboard.setOnClickListener {
            listener.selection(data.id.toString(),data.title)
        }
    }

    override fun getItemCount():Int {
        return items.size
    }
}
