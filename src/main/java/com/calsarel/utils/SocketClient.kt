package com.calsarel.utils

import android.app.Activity
import android.util.Log
import com.google.gson.Gson
import io.socket.client.IO
import io.socket.client.Socket
import java.util.Locale
import org.json.JSONObject

/**
 * Opens the Socket.IO connection to the backend, shares it through SocketHandler and tells the
 * server, on every (re)connection, that the logged-in user is online.
 */
class SocketClient(private val activity: Activity) {

    fun connect() {
        val socket = IO.socket(Constants.serverUrl(Constants.BASE_URL))
        SocketHandler.set(socket)
        socket.on(Socket.EVENT_CONNECT) {
            Log.d(TAG, "connected")
            val online = OnlineObject(AppSharedPreferences(activity).loginData.id, true)
            socket.emit(SocketEventType.ONLINE.name.lowercase(Locale.ROOT), JSONObject(Gson().toJson(online)))
        }
        socket.on(Socket.EVENT_CONNECT_ERROR) { Log.e(TAG, "connection failed: ${it.firstOrNull()}") }
        socket.connect()
    }
}
