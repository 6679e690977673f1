/*
 * Lists cancellation reasons as buttons and reports a tapped reason to a SpinnerInterface
 * listener. The row whose reason text equals the selected string gets the main button background,
 * and every other row gets the plain one. The adapter never changes selected itself, so the
 * highlight follows only the value passed in at construction.
 */
package com.calsarel.adapter.activities

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calsarel.R
import com.calsarel.databinding.LayoutCancelItemBinding
import com.calsarel.models.CancelReasonResponseData
import com.calsarel.network.SpinnerInterface

class CancelAdapter(
    private var selected: String,
    private var items: List<CancelReasonResponseData>,
    private var listener: SpinnerInterface
) : RecyclerView.Adapter<CancelAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: LayoutCancelItemBinding = LayoutCancelItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = items[position]

        holder.binding.reason.text = data.reason
        // Matching is exact string equality on the reason text, so two reasons with the same text
        // would both be highlighted.
        holder.binding.reason.background = ContextCompat.getDrawable(
            holder.itemView.context,
            if (selected == data.reason) R.drawable.btn_main_small else R.drawable.btn_bg_small
        )

        // The whole row is clickable, not just the reason view.
        holder.itemView.setOnClickListener {
            // The reason text is passed as both arguments of selection.
            listener.selection(data.reason, data.reason)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ViewHolder(val binding: LayoutCancelItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
