/*
 * Stand-in for the app's backend (stubs/, see README): Engine.IO's websocket transport on Jetty,
 * so that clients upgrade from polling as they do with the real server.
 */
package backend

import io.socket.engineio.server.EngineIoServer
import io.socket.engineio.server.EngineIoWebSocket
import jakarta.websocket.CloseReason
import jakarta.websocket.Endpoint
import jakarta.websocket.EndpointConfig
import jakarta.websocket.HandshakeResponse
import jakarta.websocket.MessageHandler
import jakarta.websocket.Session
import jakarta.websocket.server.HandshakeRequest
import jakarta.websocket.server.ServerEndpointConfig
import java.net.URLDecoder
import java.nio.ByteBuffer
import org.eclipse.jetty.ee10.servlet.ServletContextHandler
import org.eclipse.jetty.ee10.websocket.jakarta.server.config.JakartaWebSocketServletContainerInitializer

fun addWebSockets(context: ServletContextHandler, server: EngineIoServer) {
    val config = ServerEndpointConfig.Builder.create(Endpoint::class.java, "/socket.io/").configurator(object : ServerEndpointConfig.Configurator() {
        override fun modifyHandshake(sec: ServerEndpointConfig, request: HandshakeRequest, response: HandshakeResponse) {
            sec.userProperties["query"] = request.queryString.orEmpty()
            sec.userProperties["headers"] = request.headers
        }

        @Suppress("UNCHECKED_CAST")
        override fun <T : Any?> getEndpointInstance(endpointClass: Class<T>): T = EngineIoEndpoint(server) as T
    }).build()
    JakartaWebSocketServletContainerInitializer.configure(context) { _, container -> container.addEndpoint(config) }
}

private class EngineIoEndpoint(private val server: EngineIoServer) : Endpoint() {
    private lateinit var socket: EngineIoWebSocket

    override fun onOpen(session: Session, config: EndpointConfig) {
        val query = (config.userProperties["query"] as String).split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        @Suppress("UNCHECKED_CAST")
        val headers = config.userProperties["headers"] as Map<String, List<String>>
        socket = object : EngineIoWebSocket() {
            override fun getQuery() = query
            override fun getConnectionHeaders() = headers
            override fun write(message: String) = session.basicRemote.sendText(message)
            override fun write(message: ByteArray) = session.basicRemote.sendBinary(ByteBuffer.wrap(message))
            override fun close() = session.close()
        }
        session.addMessageHandler(String::class.java, MessageHandler.Whole<String> { socket.emit("message", it) })
        session.addMessageHandler(ByteArray::class.java, MessageHandler.Whole<ByteArray> { socket.emit("message", it) })
        server.handleWebSocket(socket)
    }

    override fun onClose(session: Session, closeReason: CloseReason) {
        socket.emit("close")
    }

    override fun onError(session: Session, thr: Throwable) {
        socket.emit("error", "write error", thr.message)
    }
}
