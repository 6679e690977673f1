package com.calsarel.utils

import io.socket.client.Socket
import io.socket.emitter.Emitter

/**
 * The listeners one screen puts on the shared socket, which outlives the screen, so that they can
 * all be taken off when it goes.
 */
class SocketListeners(private val socket: Socket) {
    private val listeners = mutableListOf<Pair<String, Emitter.Listener>>()

    fun on(event: String, listener: Emitter.Listener) {
        listeners += event to listener
        socket.on(event, listener)
    }

    fun off() {
        listeners.forEach { (event, listener) -> socket.off(event, listener) }
        listeners.clear()
    }
}
