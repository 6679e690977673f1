/*
 * Runs the chat for one trip. The other party arrives as ClientData JSON in the "data" extra,
 * outgoing messages go out as socket events, and the list is filled from the view model. onCreate
 * builds the views, then registers the socket listener, then starts observing and loads the
 * messages. Incoming MESSAGE events never add rows directly: each relevant one triggers a full
 * reload through getMessages, and the observer replaces the adapter's data.
 */
package com.calsarel.views.request

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.calsarel.R
import com.calsarel.adapter.MessagesAdapter
import com.calsarel.databinding.ActivityChatBinding
import com.calsarel.models.ClientData
import com.calsarel.models.MessageSocketResponse
import com.calsarel.utils.AppSharedPreferences
import com.calsarel.utils.SocketEventType
import com.calsarel.utils.SocketHandler
import com.calsarel.utils.SocketListeners
import com.calsarel.viewmodels.DataViewModel
import com.bumptech.glide.Glide
import com.google.gson.Gson
import io.socket.client.Socket
import org.json.JSONObject

class ChatActivity : AppCompatActivity() {
    private lateinit var binding: ActivityChatBinding
    private lateinit var socketHandler: Socket
    private lateinit var recyclerAdapter: MessagesAdapter
    private lateinit var pref: AppSharedPreferences

    private lateinit var user: ClientData
    private lateinit var viewModel: DataViewModel
    private lateinit var listeners: SocketListeners

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
        sockets()
        initViewModel()
    }

    private fun initViews() {
        pref = AppSharedPreferences(this)

        val json = intent.getStringExtra("data")
        // The parsed user supplies the title, the photo and the tripId used both for sending and
        // for loading messages.
        user = Gson().fromJson<ClientData>(json, ClientData::class.java)

        binding.also {
            it.back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

            it.title.setText("${user.fname} ${user.lname}")
            if(user.photo != null && user.photo!!.isNotEmpty()) {
                Glide.with(this).load(user.photo).into(it.pic)
            }

            recyclerAdapter =  MessagesAdapter(this)
            it.messages.also { recycler ->
                recycler.layoutManager = LinearLayoutManager(recycler.context).also { manager ->
                    manager.reverseLayout = false
                    // stackFromEnd anchors the list at the bottom, so the newest messages are
                    // visible first while the top-to-bottom order stays as the adapter gives it.
                    manager.stackFromEnd = true
                }
                recycler.adapter = recyclerAdapter
            }


            it.sendMsg.setOnClickListener {
                // Input that is empty or only whitespace sends nothing. Otherwise the payload
                // carries the logged-in user id, the trip id and the trimmed text under parameter
                // names from string resources.
                if(binding.messageInput.text.trim().length > 0) {
                    val data = JSONObject()
                    data.put(getString(R.string.param_user_id), pref.loginData.id)
                    data.put(getString(R.string.param_trip_id), user.tripId)
                    data.put(getString(R.string.param_message), binding.messageInput.text.trim().toString())
                    // The event name is the enum name lowercased, e.g. MESSAGE becomes "message",
                    // which is the same name the listener in sockets() subscribes to.
                    socketHandler.emit(SocketEventType.MESSAGE.name.lowercase(), data)
                }
                // The field is cleared on every tap, even when nothing was sent.
                binding.messageInput.setText("")
            }
        }
    }

    private fun sockets() {
        socketHandler = SocketHandler.get()
        // Handlers registered through this SocketListeners wrapper are the ones removed by off()
        // in onDestroy.
        listeners = SocketListeners(socketHandler)
        listeners.on(SocketEventType.MESSAGE.name.lowercase()) {
            // Only the first event argument is read. A null or empty payload is ignored, and so is
            // a response whose status is false.
            if(it[0] != null && it[0].toString().isNotEmpty()) {
                val res = Gson().fromJson<MessageSocketResponse>(it[0].toString(), MessageSocketResponse::class.java)
                if(res.status) {
                    // Reload only for messages sent or received by the logged-in user
                    if(res.data.receiver == pref.loginData.id || res.data.sender == pref.loginData.id) {
                        viewModel.getMessages(this@ChatActivity, user.tripId)
                    }
                }
            }
        }
    }

    // The socket's listener goes with the screen.
    override fun onDestroy() {
        super.onDestroy()
        listeners.off()
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[DataViewModel::class.java]
        // Each emission replaces the whole list and redraws every row.
        viewModel.messagesObserver().observe(this, {
            recyclerAdapter.setData(it)
            recyclerAdapter.notifyDataSetChanged()
        })
        viewModel.getMessages(this, user.tripId)
    }
}
