/*
 * Shows trip records as rows with a status label, emergency text, an amount in RWF and a
 * reformatted update time. The list is given once at construction, and each row is filled straight
 * from its record in onBindViewHolder.
 */
package com.calsarel.adapter.activities

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calsarel.databinding.LayoutActivityBinding
import com.calsarel.models.TripsResponseData
import com.calsarel.utils.Constants

class ActivityAdapter(private var items: List<TripsResponseData>) :
    RecyclerView.Adapter<ActivityAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: LayoutActivityBinding = LayoutActivityBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data: TripsResponseData = items[position]

        // Status codes are strings. Any code other than "1" or "2", such as "3" or an empty value,
        // is shown as Pending.
        holder.binding.status.text = when (data.status) {
            "0" -> "Pending"
            "1" -> "Accepted"
            "2" -> "Cancelled"
            else -> "Pending"
        }
        holder.binding.emergency.text = data.emergency
        // The number formatting comes from Constants.numFormat, and the currency suffix is added
        // here.
        holder.binding.amount.text = "${Constants.numFormat(data.amount)} RWF"
        // Parses the T-separated timestamp and shows it as day, short month name, year and 12-hour
        // time with an AM/PM marker.
        holder.binding.date.text = Constants.getAbbreviatedFromDateTime(
            data.updated_at, "yyyy-MM-d'T'HH:mm:ss", "d MMM yyyy hh:mm aa"
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ViewHolder(val binding: LayoutActivityBinding) :
        RecyclerView.ViewHolder(binding.root)
}
