/*
 * Sends requests to a local HttpServer whose handler reacts to words in the path. "fail" closes
 * without a reply, "block" waits on a shared latch and "sleep" delays 400 ms; any other path gets
 * JSON with the path and the running hit count. Get derives priority, cache duration and timeout
 * from the same words, so each test picks its behaviour by naming path segments. hits records
 * every path the server receives, and the tests assert call counts and order from it. start must
 * run before any Get is built, because the request reads base.
 */
package net.ixrerex.esl.fetch

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.http.HttpResponse
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit.SECONDS
import java.util.concurrent.TimeoutException
import net.ixrerex.esl.Rating
import net.ixrerex.esl.fetch.HttpScheduler.Outbound
import net.ixrerex.esl.json.Json
import net.ixrerex.esl.time.TimeUnit
import net.ixrerex.esl.time.duration.Duration
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class FetchTest {
    /** Priority, cache and timeout come from the path, as they are read while the request is built. */
    class Get(vararg path: Any?, limit: RateLimit = NoLimit) : JsonRequest<Json>(arrayOf(base, *path), limit) {
        /**
         * Matches by substring of the whole path, so the first Rating in entries order whose name
         * appears wins, for example "/block/HIGH/d" gives HIGH.
         */
        override val priority get() = Rating.entries.find { it.name in uri.path } ?: Rating.NORMAL
        override val cache get() = if ("cached" in uri.path) Duration(300.0, TimeUnit.MILLISECONDS) else null
        /**
         * 100 ms is shorter than the server's 400 ms sleep, so "sleep" requests fail with a
         * timeout.
         */
        override fun make() = super.make().apply { if ("sleep" in uri.path) timeout(java.time.Duration.ofMillis(100)) }
        /**
         * Completes the request with the parsed body and reports it as handled.
         */
        override fun fulfill(response: HttpResponse<Json>) = true.also { complete(response.body()) }
    }

    /**
     * A rate limit that is ready only while open is true. seen counts the responses that reach it.
     */
    class Gate : RateLimit {
        var open = false
        var seen = 0
        override fun ready(request: Request<*, *>) = open
        override fun request(request: Request<*, *>) = Unit
        override fun response(response: HttpResponse<*>) { seen++ }
    }

    companion object {
        lateinit var base: String
        /**
         * Port 0 lets the system pick a free port, and start reads it back into base.
         */
        val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        /**
         * Handler threads append at the same time, so the list is synchronized.
         */
        val hits: MutableList<String> = Collections.synchronizedList(mutableListOf())
        /**
         * Stays closed until the capacity test counts it down. It is never reset, so any later
         * "block" request passes straight through.
         */
        val gate = CountDownLatch(1)

        @JvmStatic @BeforeAll
        fun start() {
            // With a cached pool, a handler blocked on the latch does not stop the server from
            // serving other requests.
            server.executor = Executors.newCachedThreadPool()
            server.createContext("/") { ex ->
                val path = ex.requestURI.path
                hits += path
                // Closing without sending headers makes the client fail with an IOException.
                if ("fail" in path) return@createContext ex.close()
                if ("block" in path) gate.await()
                if ("sleep" in path) Thread.sleep(400)
                // hit is the list size after this path was added, so two calls to the same path
                // give different bodies, which lets assertSame and assertNotSame tell a cached
                // result from a new call.
                val bytes = """{"path":"$path","hit":${hits.size}}""".toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            server.start()
            Json("{}") // the first parse scans the classpath
            base = "http://localhost:${server.address.port}"
        }

        @JvmStatic @AfterAll
        fun stop() = server.stop(0)

        /**
         * Waits at most 5 seconds; a failed request surfaces as an ExecutionException that wraps
         * the cause.
         */
        fun <T> Request<*, T>.get(): T = toCompletable().get(5, SECONDS)
        fun count(path: String) = hits.count { it == path }
        /**
         * Polls up to 100 times, 20 ms apart (about 2 seconds), then fails the test.
         */
        fun until(check: () -> Boolean) {
            repeat(100) { if (check()) return else Thread.sleep(20) }
            fail<Unit>("timed out")
        }
    }

    @Test
    fun `equal requests make one call and complete with its json`() {
        // b is built while a is pending and equals it, so both get the same Json instance from a
        // single server hit.
        val a = fetch { Get("plain", "one") }
        val b = Get("plain", "one")
        assertEquals("/plain/one", a.get().getString("path"))
        assertSame(a.get(), b.get())
        assertEquals(1, count("/plain/one"))
    }

    @Test
    fun `cached requests are served until their duration passes`() {
        val first = Get("cached").get()
        Thread.sleep(50) // the request completes just before it is cached
        assertSame(first, Get("cached").get())
        assertEquals(1, count("/cached"))
        // After 50 + 350 ms the 300 ms cache has expired, so the next Get makes a second call.
        Thread.sleep(350)
        assertNotSame(first, Get("cached").get())
        assertEquals(2, count("/cached"))
    }

    @Test
    fun `hosts take up to their capacity and the rest wait by priority`() {
        // The default capacity per priority drops in steps of 5, from 50 down to 25, across the
        // six Rating entries.
        assertEquals(listOf(50, 45, 40, 35, 30, 25), Rating.entries.map { Outbound.capacity("x", it) })
        // With these localhost overrides, a and c are expected to reach the server while b and d
        // wait, and b is served before d once the latch opens.
        Outbound.base["localhost"] = 1
        Outbound.max["localhost"] = 2
        try {
            val a = Get("block", "NORMAL", "a")
            until { count("/block/NORMAL/a") == 1 }
            val b = Get("block", "NORMAL", "b")
            val c = Get("block", "LOWEST", "c")
            val d = Get("block", "HIGH", "d")
            until { count("/block/LOWEST/c") == 1 }
            // The extra 100 ms gives a wrongly admitted b or d time to reach the server before the
            // zero check.
            Thread.sleep(100)
            assertEquals(0, count("/block/NORMAL/b") + count("/block/HIGH/d"))
            // Releases the blocked handlers so that every remaining request can complete.
            gate.countDown()
            listOf(a, b, c, d).forEach { it.get() }
            assertTrue(hits.indexOf("/block/NORMAL/b") < hits.indexOf("/block/HIGH/d"))
        } finally {
            // Outbound is shared by every test, so the limits are restored even when an assertion
            // fails.
            Outbound.base["localhost"] = 30
            Outbound.max["localhost"] = 50
        }
    }

    @Test
    fun `a rate limit that is not ready holds a request back`() {
        val limit = Gate()
        val held = Get("limited", limit = limit)
        Thread.sleep(100)
        // Gate is closed, so nothing reaches the server.
        assertEquals(0, count("/limited"))
        limit.open = true
        // After the gate opens, the test sends another request and expects the held one to
        // complete. Only the held request uses the Gate, so seen ends at 1.
        Get("nudge").get()
        held.get()
        assertEquals(1, limit.seen)
    }

    @Test
    fun `timeouts and failures are raised on the request`() {
        // The 100 ms timeout fails the request with a TimeoutException whose message has "timed
        // out after" followed by a digit.
        val timeout = assertThrows<ExecutionException> { Get("sleep").get() }.cause
        assertInstanceOf(TimeoutException::class.java, timeout)
        assertTrue(Regex("timed out after \\d").containsMatchIn(timeout!!.message!!), timeout.message)
        // The "fail" path fails with an IOException cause.
        assertInstanceOf(IOException::class.java, assertThrows<ExecutionException> { Get("fail").get() }.cause)
    }
}
