/*
 * Runs the client's main end to end against a server started in-process on a free port: three
 * lines are piped in as stdin, what the client logs is captured, and every upper-cased reply must
 * be logged by the time main returns.
 */
package com.dormeria.client

import java.io.ByteArrayInputStream
import java.net.ServerSocket
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlin.concurrent.thread
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import com.dormeria.buster.server.main as server

class MainTest {
    // Held, so that the log that the handler joins is the one the client writes to.
    private val log = Logger.getLogger(Client::class.java.name)

    @Test
    fun `piped input is sent and every reply is logged before the session closes`() {
        // Binding port 0 lets the OS pick a free port, which is released at once so the server can
        // bind it; buster.url is what BusterService.connect reads by default.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("buster.port", "$port")
        System.setProperty("buster.url", "ws://localhost:$port/")
        thread(isDaemon = true) { server() }
        // Polls every 50 ms until a TCP connect succeeds, so the client never connects before the
        // server listens.
        while (runCatching { java.net.Socket("localhost", port).close() }.isFailure) Thread.sleep(50)
        val logged = mutableListOf<String>()
        log.addHandler(object : Handler() {
            override fun publish(record: LogRecord) {
                synchronized(logged) { logged += record.message }
            }

            override fun flush() {}
            override fun close() {}
        })
        System.setIn(ByteArrayInputStream("alpha one\nbeta two\ngamma three\n".toByteArray()))
        main()
        // Compared as a set, so the order in which replies arrive does not matter.
        assertEquals(
            setOf("Received ALPHA ONE", "Received BETA TWO", "Received GAMMA THREE"),
            synchronized(logged) { logged.filter { it.startsWith("Received") }.toSet() }
        )
    }
}
