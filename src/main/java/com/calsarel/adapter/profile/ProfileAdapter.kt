/*
 * Shows each profile item as a row with its icon and title, and reports a tapped row to the
 * listener. Rows are inflated through LayoutProfileItemBinding, and the list is only read.
 */
package com.calsarel.adapter.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calsarel.databinding.LayoutProfileItemBinding
import com.calsarel.models.ProfileItem
import com.calsarel.network.SpinnerInterface

class ProfileAdapter(
    private val context: Context,
    private val items: List<ProfileItem>,
    private val listener: SpinnerInterface
) : RecyclerView.Adapter<ProfileAdapter.ViewHolder>() {

    /**
     * Keeps the row's binding so onBindViewHolder reaches the views without lookups.
     */
    inner class ViewHolder(val binding: LayoutProfileItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = LayoutProfileItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = items[position]
        holder.binding.icon.setImageResource(data.icon)
        holder.binding.title.text = data.title
        // Set on every bind, replacing the listener that a recycled row had for its old item.
        holder.itemView.setOnClickListener {
            // The title is both the id and the label: the screen routes by title.
            listener.selection(data.title, data.title)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
