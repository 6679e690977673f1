/*
 * Shows a chat thread as a list of message bubbles, putting the logged-in user's messages in
 * right-hand layouts and all others in left-hand ones. getItemViewType picks 0 or 1 by comparing
 * each sender's id with the user id. onCreateViewHolder turns that type into ViewHolder or
 * ReceiverViewHolder, and onBindViewHolder sends each holder to its own bind method. Both bind
 * methods look one message ahead in the shared list. A message that is followed by one from the
 * same side gets a plain bubble and a 1-pixel bottom margin, and the last message of a run gets a
 * tailed bubble and the layout's own spacing.
 */
package com.calsarel.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calsarel.R
import com.calsarel.databinding.LayoutLeftMessageBinding
import com.calsarel.databinding.LayoutRightMessageBinding
import com.calsarel.models.MessageResponseData
import com.calsarel.utils.AppSharedPreferences

class MessagesAdapter(val activity: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list read by every holder through the inner classes, and replaced as a whole only by
     * setData.
     */
    private var messages: MutableList<MessageResponseData> = ArrayList()
    /**
     * Read once when the adapter is built, so a login change after construction is not seen by
     * getItemViewType or bindPost.
     */
    private val userId = AppSharedPreferences(activity).loginData.id

    /**
     * Type 0 means the current user sent the message, and type 1 means anyone else did;
     * onCreateViewHolder relies on these two values.
     */
    override fun getItemViewType(position: Int): Int {
        val item = messages[position]
        return if (item.sender.id == userId)
            0
        else
            1
    }

    /**
     * Stores a mutable copy, so later changes to the caller's list do not reach the adapter.
     */
    fun setData(messages: List<MessageResponseData>) {
        this.messages = messages.toMutableList()
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val binding: LayoutRightMessageBinding = LayoutRightMessageBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ViewHolder(binding)
            }
            1 -> {
                val binding: LayoutLeftMessageBinding = LayoutLeftMessageBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ReceiverViewHolder(binding)
            }
            else -> {
                val binding: LayoutRightMessageBinding = LayoutRightMessageBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ViewHolder(binding)
            }
        }
    }

    /**
     * Dispatches by holder class rather than by viewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ReceiverViewHolder) {
            holder.bindMessage(position)
        } else if (holder is ViewHolder) {
            holder.bindPost(position)
        }
    }

    inner class ViewHolder(val binding: LayoutRightMessageBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Taken at creation, before any bind sets the margin to 1, so a recycled holder can get
         * back the layout's spacing. For example, with a layout margin of 8, two user messages in
         * a row get 1 and then 8.
         */
        private val groupMargin = (binding.message.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

        fun bindPost(position: Int) {
            val item = messages[position]

            // The index check gives the last message in the list a tail every time. The comparison
            // is against userId, so any received message that comes next ends the user's run.
            if ((position + 1) in messages.indices && messages[position + 1].sender.id == userId) {
                // Next message is also the user's: plain bubble, tight spacing
                binding.message.background =
                    ContextCompat.getDrawable(activity, R.drawable.bubble_right)
                val params: ViewGroup.MarginLayoutParams =
                    binding.message.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = 1
                binding.message.layoutParams = params
            } else {
                // Otherwise the bubble gets a tail and the layout's spacing back
                binding.message.background =
                    ContextCompat.getDrawable(activity, R.drawable.bubble_right_tail)
                val params = binding.message.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = groupMargin
                binding.message.layoutParams = params
            }

            binding.message.text = item.message
        }
    }

    inner class ReceiverViewHolder(val binding: LayoutLeftMessageBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private val groupMargin = (binding.message.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

        /**
         * Uses the same grouping as bindPost, but keys runs on this item's sender. Two different
         * non-user senders in a row therefore each end their own run.
         */
        fun bindMessage(position: Int) {
            val item = messages[position]

            // Compared against this message's sender, so a received message followed by one of
            // the user's own gets the tail.
            if ((position + 1) in messages.indices && messages[position + 1].sender.id == item.sender.id) {
                // Next message is from the same sender: plain bubble, tight spacing
                binding.message.background =
                    ContextCompat.getDrawable(activity, R.drawable.bubble_left)
                val params: ViewGroup.MarginLayoutParams =
                    binding.message.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = 1
                binding.message.layoutParams = params
            } else {
                // Otherwise the bubble gets a tail and the layout's spacing back
                binding.message.background =
                    ContextCompat.getDrawable(activity, R.drawable.bubble_left_tail)
                val params = binding.message.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = groupMargin
                binding.message.layoutParams = params
            }

            binding.message.text = item.message
        }
    }

}
