/*
 * Shows patient entries as bubbles with the patient's name, emergency text and optional photo, and
 * reports taps to a SpinnerInterface. setDataList only swaps the held list reference and does not
 * notify the RecyclerView, so the caller must request a redraw after setting data. The item count
 * and every bind read whichever list was set last.
 */
package com.calsarel.adapter.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calsarel.databinding.LayoutPatientBubbleBinding
import com.calsarel.models.PatientResponseData
import com.calsarel.network.SpinnerInterface
import com.bumptech.glide.Glide

class PatientAdapter(private val context: Context,
                     private val listener: SpinnerInterface) :
    RecyclerView.Adapter<PatientAdapter.ViewHolder>() {
    private var items: List<PatientResponseData> = ArrayList()

    fun setDataList(items: List<PatientResponseData>) {
        this.items = items
    }

    inner class ViewHolder(val binding: LayoutPatientBubbleBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = LayoutPatientBubbleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = items[position]
        val binding = holder.binding
        binding.name.text = "${data.fname} ${data.lname}"
        // By default the emergency text is shown alone. When info is non-null it is replaced, for
        // example by "Fall, Room 4".
        binding.emergency.setText(data.emergency)
        if (data.info != null){
            binding.emergency.text = "${data.emergency}, ${data.info}"
        }
        // The photo is loaded only for a non-empty value. Otherwise the image view is not touched
        // here.
        if (!data.photo.isNullOrEmpty()){
            Glide.with(context).load(data.photo).into(binding.photo)
        }
        holder.itemView.setOnClickListener {
            // The tap reports the trip id as a string together with the emergency text.
            listener.selection(data.trip_id.toString(),data.emergency)
        }
    }

    override fun getItemCount():Int {
        return items.size
    }
}
