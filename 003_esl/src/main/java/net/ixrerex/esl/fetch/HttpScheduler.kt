/*
 * Queues HTTP requests by priority and sends them through one shared HttpClient, while capping how
 * many requests each host has in flight. enqueue adds a request and runs fill, which moves ready
 * requests into Outbound and sends them. Each completion goes to success or fail, then runs fill
 * again so freed slots get reused. Successful cacheable responses are kept in an expiring cache,
 * and find checks in-flight, cached and queued requests for one with the same URI.
 */
package net.ixrerex.esl.fetch

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpResponse
import java.net.http.HttpTimeoutException
import java.util.Date
import java.util.PriorityQueue
import java.util.concurrent.CompletionException
import java.util.concurrent.TimeoutException

import net.ixrerex.esl.Rating
import net.ixrerex.esl.collections.maps.TempMap
import net.ixrerex.esl.collections.maps.expireAfter
import net.ixrerex.esl.collections.synchronized
import net.ixrerex.esl.delegates.final
import net.ixrerex.esl.iteration.BreakException
import net.ixrerex.esl.time.TimeUnit
import net.ixrerex.esl.time.duration.FormatFlag
import net.ixrerex.esl.time.extensions.timeSince

internal object HttpScheduler {
    private val client by lazy { HttpClient.newHttpClient() }

    /**
     * Lower priority ordinals are polled first; 16 is only a starting size, and the queue grows
     * past it.
     */
    private val queue = PriorityQueue<Request<*, *>>(16) { a, b -> a.priority.compareTo(b.priority) }

    // Sends every queued request that is ready and has room on its host; drops ones already in flight.
    private fun fill() {
        synchronized(queue) {
            val iterator = queue.iterator()

            // A BreakException thrown while checking or sending stops this pass early, and entries
            // not yet reached stay queued for the next fill.
            try {
                while (iterator.hasNext()) {
                    val next = iterator.next()

                    // A request whose URI is already in flight is dropped rather than sent twice;
                    // find can still return the in-flight one.
                    if (next in Outbound) {
                        iterator.remove()
                        continue
                    }

                    if (next.ready() && Outbound.ready(next)) {
                        iterator.remove()

                        send(next)
                    }
                }
            } catch (e: BreakException) {
                // A break ends this pass over the queue
            }
        }
    }

    object Outbound {
        /**
         * Per-host integer setting, where hosts never set fall back to default.
         */
        class Value(default: Int) {
            private val backing = mutableMapOf<String, Int>()
            var default by final(default)

            operator fun set(hostname: String, size: Int) {
                backing[hostname] = size
            }

            operator fun set(uri: URI, size: Int) = set(uri.host, size)

            operator fun get(hostname: String) = backing.getOrDefault(hostname, default)

            operator fun get(uri: URI) = get(uri.host)
        }

        /**
         * Total in-flight requests across all hosts.
         */
        var size = 0
            private set

        /**
         * Maps a host name to its in-flight requests, keyed by full URI, so each URI holds at most
         * one slot.
         */
        private val backing = mutableMapOf<String, MutableMap<URI, Request<*, *>>>()

        val base = Value(30)
        val max = Value(50)

        fun ready(request: Request<*, *>) =
            synchronized(backing) {
                backing.getOrDefault(request.uri.host, emptyMap())
            }.let {
                // Compares the host's current in-flight count with its priority-scaled capacity.
                it.size < capacity(request.uri, request.priority)
            }

        operator fun plusAssign(request: Request<*, *>) {
            synchronized(backing) {
                backing.computeIfAbsent(request.uri.host) { mutableMapOf() }.let {
                    val size = it.size
                    it[request.uri] = request
                    // Adds only the change in map size, so registering a URI already present
                    // leaves size unchanged.
                    Outbound.size += it.size - size
                }
            }

            // The block given to exec frees the slot and runs fill so a queued request can take
            // it.
            request.exec {
                Outbound.remove(request)
                fill()
            }
        }

        fun get(uri: URI): Request<*, *>? = synchronized(backing) {
            backing[uri.host]?.get(uri)
        }

        operator fun get(request: Request<*, *>): Request<*, *>? = get(request.uri)

        operator fun contains(uri: URI): Boolean =
            get(uri) != null

        operator fun contains(request: Request<*, *>) = contains(request.uri)


        fun remove(request: Request<*, *>) {
            synchronized(backing) {
                // size drops only when an entry was actually removed.
                backing[request.uri.host]?.remove(request.uri)?.let {
                    size--
                }
            }
        }

        // Scales linearly from the host's base capacity up to its max as the priority rating rises
        fun capacity(hostname: String, priority: Rating): Int {
            // Ordinal 0 gives max, ordinal entries.size - 2 gives base, and the last ordinal falls
            // below base. With five ratings, base 30 and max 50, divisor is 3. Ordinal 1 gives 30
            // + 20/3*2 = 43.3, truncated to 43, and ordinal 4 gives 23.
            val divisor = Rating.entries.size - 2.0
            val base = base[hostname]
            val max = max[hostname]

            return (base + (max - base) / divisor * (divisor - priority.ordinal)).toInt()
        }

        fun capacity(uri: URI, priority: Rating): Int {
            return capacity(uri.host, priority)
        }
    }

    /**
     * Entries expire by the stored request's cache value; only requests with a non-null cache are
     * put here.
     */
    private val cache: TempMap<URI, Request<*, *>> = mutableMapOf<URI, Request<*, *>>()
        .synchronized()
        .expireAfter { it.second.cache!! }

    fun cleanse() = synchronized(cache) {
        cache.cleanse()
    }

    private fun <BODY> send(request: Request<BODY, *>) {
        // The rate limiter is told about the request before it is registered and sent.
        request.rateLimit.request(request)

        Outbound += request

        request.start = Date()

        // CompletionException is unwrapped so fail sees the real cause; fill runs after either
        // outcome.
        client.sendAsync(request.make().build(), request.body).whenComplete { response, exception ->
            if (exception == null)
                success(request, response)
            else
                fail(request, (exception as? CompletionException)?.cause ?: exception)

            fill()
        }
    }

    private fun <BODY> success(request: Request<BODY, *>, response: HttpResponse<BODY>) {
        try {
            // Any throwable from the rate limiter or fulfill goes to request.error instead of
            // escaping the async callback.
            request.rateLimit.response(response)
            // The request is cached only when fulfill reports true and it has a cache setting.
            if (request.fulfill(response))
                if (request.cache != null)
                    synchronized(cache) {
                        cache[request.uri] = request
                    }
        } catch (t: Throwable) {
            request.error(t)
        }
    }

    private fun <BODY> fail(request: Request<BODY, *>, throwable: Throwable) {
        when (throwable) {
            is HttpTimeoutException -> {
                // A timeout is reported as a TimeoutException carrying the time elapsed since
                // start, in milliseconds.
                request.error(
                    TimeoutException(
                        "Request for ${request.uri} has timed out after ${request.start.timeSince().print(FormatFlag.COMPACT, TimeUnit.MILLISECONDS)}"
                    )
                )
            }

            else -> request.error(throwable)
        }
    }

    internal fun enqueue(request: Request<*, *>) {
        synchronized(this.queue) {
            this.queue.offer(request)
        }

        // fill runs after the lock is released and takes the queue lock itself.
        fill()
    }

    /**
     * Searches in-flight requests, then the cache, then the queue, matching by URI only. The cast
     * assumes that a request with the same URI yields the same output type.
     */
    internal fun <OUT> find(request: Request<*, OUT>): Request<*, OUT>? {
        @Suppress("UNCHECKED_CAST")
        Outbound[request]?.let {
            return it as Request<*, OUT>
        }

        synchronized(cache) {
            @Suppress("UNCHECKED_CAST")
            cache[request.uri]?.let {
                return it as Request<*, OUT>
            }
        }

        synchronized(queue) {
            queue.iterator().apply {
                @Suppress("UNCHECKED_CAST")
                forEach {
                    if (it.uri == request.uri)
                        return it as Request<*, OUT>
                }
            }
        }

        return null
    }
}
