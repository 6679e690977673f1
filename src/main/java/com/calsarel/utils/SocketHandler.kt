/*
 * Keeps one shared Socket.IO socket in a companion object. set must be called before get, because
 * reading the lateinit field before it is assigned throws.
 */
package com.calsarel.utils

import io.socket.client.IO
import io.socket.client.Socket

public const val TAG: String = "socketClient"

class SocketHandler {

    companion object {

        private lateinit var socket: Socket

        fun get(): Socket {
            return socket
        }

        fun set(socket: Socket) {
            IO.Options()
            SocketHandler.socket = socket
        }
    }
}
