package com.calsarel.utils

import io.socket.client.IO
import io.socket.client.Socket

class SocketHandler {

    companion object {

        private lateinit var socket: Socket

        /**
         * Throws UninitializedPropertyAccessException if called before set(); one socket is shared
         * by the whole process.
         */
        fun get(): Socket {
            return socket
        }

        fun set(socket: Socket) {
            IO.Options()
            SocketHandler.socket = socket
        }
    }
}
