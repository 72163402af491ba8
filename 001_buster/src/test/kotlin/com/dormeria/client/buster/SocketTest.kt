/*
 * Tests the client Socket against an embedded Ktor CIO WebSocket server on a free port, whose
 * route hands the test each accepted server session, every incoming frame and the close reason
 * through channels and a deferred. The tests check what send writes, how received frames reach
 * handlers and listeners, and how close and ready behave.
 */
package com.dormeria.client.buster

import com.dormeria.buster.api.Account
import com.dormeria.buster.protocol.Message
import com.dormeria.buster.protocol.Packet
import com.dormeria.buster.server.answer
import com.dormeria.client.buster.events.BusterEvent
import com.dormeria.client.framework.events.handlers
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.net.ServerSocket
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import net.ixrerex.esl.json.Json
import net.ixrerex.esl.model.Model
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * Pong extends Ping, so the routing test can show that a listener keyed by Ping's class does not
 * receive a Pong.
 */
open class Ping(val n: Int) : Packet()
class Pong(n: Int) : Ping(n)

class SocketTest {
    companion object {
        private val port = ServerSocket(0).use { it.localPort }
        /**
         * Unbounded, so the server route never suspends while the test is not yet reading.
         */
        private val sessions = Channel<DefaultWebSocketServerSession>(Channel.UNLIMITED)
        private val frames = Channel<Frame>(Channel.UNLIMITED)
        private val closed = CompletableDeferred<CloseReason?>()
        private val server = embeddedServer(CIO, port = port, host = "localhost") {
            install(WebSockets)
            routing {
                webSocket("/") {
                    sessions.send(this)
                    // Forwards every frame until the client closes, then records why the session
                    // ended.
                    for (frame in incoming) frames.send(frame)
                    closed.complete(closeReason.await())
                }
            }
        }

        @BeforeAll
        @JvmStatic
        fun start() {
            server.start()
        }

        @AfterAll
        @JvmStatic
        fun stop() = server.stop(0, 0)
    }

    private fun connect(): Pair<Socket, DefaultWebSocketServerSession> = runBlocking {
        // Waits up to five seconds for the route to hand over the server side of the new session,
        // pairing it with the client socket.
        BusterService.connect("ws://localhost:$port/") to withTimeout(5000) { sessions.receive() }
    }

    @Test
    fun `send writes one text frame of the exported packet and the server answers it`() = runBlocking {
        val (socket, _) = connect()
        socket.send(Message("hi"))
        val text = (withTimeout(5000) { frames.receive() } as Frame.Text).readText()
        assertEquals(Model.export(Message("hi")).asString(), text)
        // Comparing as Json ignores key order; answer upper-cases the message text and gives null
        // for a type that is not a packet.
        assertEquals(Json("""{"type":"com.dormeria.buster.protocol.Message","text":"HI"}"""), Json(answer(text)!!))
        assertNull(answer("""{"type":"java.lang.String"}"""))
        socket.close()
    }

    @Test
    fun `received packets go to a consuming handler or their exact class's listener`() = runBlocking {
        val seen = Channel<Int>(Channel.UNLIMITED)
        // The handler consumes only Ping(1), so that packet never reaches the listener.
        handlers += { event -> (event as BusterEvent.Packet).packet.let { it is Ping && it.n == 1 } }
        BusterService.listeners[Ping::class.java] = PacketListener<Ping> { _, packet ->
            seen.send(packet.n)
            // Throws after recording 2; the later Ping(3) still arriving shows the socket keeps
            // reading past a failing listener.
            if (packet.n == 2) throw IllegalStateException("listener fails")
        }
        val (socket, server) = connect()
        // Binary, a non-packet type, no type and not JSON: none of these may reach the listener or
        // end the session.
        server.send(Frame.Binary(true, byteArrayOf(1, 2)))
        server.send(Frame.Text("""{"type":"java.lang.String"}"""))
        server.send(Frame.Text("""{"text":"no type"}"""))
        server.send(Frame.Text("not json"))
        for (packet in listOf(Ping(1), Pong(5), Ping(2)))
            server.send(Frame.Text(Model.export(packet).asString()))
        // The first value seen is 2: Ping(1) was consumed by the handler and Pong(5) has no
        // listener of its exact class.
        assertEquals(2, withTimeout(5000) { seen.receive() })
        server.send(Frame.Text(Model.export(Ping(3)).asString()))
        assertEquals(3, withTimeout(5000) { seen.receive() })
        // Nothing further arrives within 300 ms, so no earlier frame reached the listener late.
        assertNull(withTimeoutOrNull(300) { seen.receive() })
        assertTrue(socket.isActive())
        socket.close()
    }

    @Test
    fun `close ends the session normally and ready waits for an account`() = runBlocking {
        val (socket, _) = connect()
        assertFalse(socket.ready)
        socket.account = Account()
        assertTrue(socket.ready)
        socket.close()
        // The server records the normal close code for the client's close.
        assertEquals(CloseReason.Codes.NORMAL, withTimeout(5000) { closed.await() }?.knownReason)
    }
}

/**
 * A socket is active while the job in its coroutine context is.
 */
private fun Socket.isActive() = coroutineContext[kotlinx.coroutines.Job]!!.isActive
