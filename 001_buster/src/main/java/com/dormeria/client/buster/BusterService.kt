package com.dormeria.client.buster

import com.dormeria.buster.protocol.Packet
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocketSession
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch

object BusterService {
    /**
     * The listener of each packet class.
     */
    val listeners: MutableMap<Class<out Packet>, PacketListener<*>> = ConcurrentHashMap()

    private val client = HttpClient(CIO) {
        install(WebSockets)
    }

    /**
     * Opens a session to the server that the `buster.url` setting names and starts reading it.
     */
    suspend fun connect(url: String = System.getProperty("buster.url", "ws://localhost:8765/")): Socket {
        val socket = Socket(client.webSocketSession(url))
        socket.launch { socket.start() }
        return socket
    }
}
