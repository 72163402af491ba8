/*
 * Tests the reactive-streams helpers: concat and merge of publishers, Generator and Stage
 * coroutines that yield items as demand allows, and suspending iteration over a publisher. of
 * wraps an IteratorProducer for each subscriber. Sink records items, completions and errors and
 * pulls with take. Held lets a test push items by hand and records the demand asked of it. The
 * assertions read items straight after take, so these publishers are expected to deliver within
 * the request call.
 */
package net.ixrerex.esl.rx

import java.time.Duration
import kotlinx.coroutines.runBlocking
import net.ixrerex.esl.iteration.BreakException
import net.ixrerex.esl.rx.producers.IteratorProducer
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class RxTest {
    /**
     * The iterator is created inside the lambda, so each subscriber gets its own pass over the
     * items.
     */
    private fun <T> of(vararg items: T) = Publisher<T> { IteratorProducer(it, items.iterator()).subscribe() }

    class Sink<T> : Subscriber<T> {
        val items = mutableListOf<T>()
        var completions = 0
        var error: Throwable? = null
        lateinit var subscription: Subscription

        override fun onSubscribe(s: Subscription) { subscription = s }
        override fun onNext(t: T) { items += t }
        override fun onError(t: Throwable) { error = t }
        override fun onComplete() { completions++ }

        /** Requests [n] more and returns what has arrived so far. */
        fun take(n: Long) = subscription.request(n).let { items.toList() }
    }

    /** A publisher whose items a test hands to [inner]; it records the demand it is asked for. */
    class Held : Publisher<Int>, Subscription {
        lateinit var inner: Subscriber<in Int>
        var demand = 0L

        /**
         * Passes itself as the subscription, so demand from downstream is added to demand.
         */
        override fun subscribe(s: Subscriber<in Int>) { inner = s; s.onSubscribe(this) }
        override fun request(n: Long) { demand += n }
        override fun cancel() {}
    }

    @Test
    fun mergeAndConcat() {
        val concat = Sink<Int>().also(Publishers.concat(of(1, 2), of(), of(3, 4))::subscribe)
        // Three are delivered across the empty middle publisher, and there is no completion until
        // the items run out.
        assertEquals(listOf(1, 2, 3), concat.take(3))
        assertEquals(0, concat.completions)
        // Asking for more than is left gives the last item and then completion.
        assertEquals(listOf(1, 2, 3, 4), concat.take(5))
        val merge = Sink<Int>().also(Publishers.merge(of(1, 2), of(3))::subscribe)
        assertEquals(listOf(1, 2), merge.take(2))
        assertEquals(listOf(1, 2, 3), merge.take(5))
        assertEquals(1 to 1, concat.completions to merge.completions)
        // Completes without sending any item; merging it with of(1, 2) must still deliver both
        // items and complete only once.
        val done = Publisher<Int> { it.onSubscribe(Held()); it.onComplete() }
        val early = Sink<Int>().also(Publishers.merge(done, of(1, 2))::subscribe)
        assertEquals(listOf(1, 2) to 1, early.take(5) to early.completions)
        // Merging no publishers completes at once, before anything is requested.
        assertEquals(1, Sink<Int>().also(Publishers.merge<Int>()::subscribe).completions)
    }

    @Test
    fun demandReachesUpstream() {
        val held = Held()
        val merge = Sink<Int>().also(Publishers.merge(held)::subscribe)
        merge.take(Long.MAX_VALUE)
        // One more request after Long.MAX_VALUE must not stop delivery; the 5 pushed by hand still
        // arrives.
        merge.take(1)
        held.inner.onNext(5)
        assertEquals(listOf(5), merge.items)
        val inner = Held()
        // yieldAll passes demand upstream, so requests of 1 and then 2 add up to 3 at inner.
        val gen = Sink<Int>().also { s ->
            Publisher<Int> { object : Generator<Int>(it) { override suspend fun generate() = yieldAll(inner) }.subscribe() }
                .subscribe(s)
        }
        gen.take(1)
        gen.take(2)
        assertEquals(3L, inner.demand)
    }

    /**
     * Yields 1 and 2, then 3 and 4 from an inner publisher, and then either throws or yields 5.
     */
    class Gen(down: Subscriber<in Int>, val fail: Boolean) : Generator<Int>(down) {
        override suspend fun generate() {
            suspendYield(1)
            suspendYield(2)
            yieldAll(Publisher<Int> { IteratorProducer(it, listOf(3, 4).iterator()).subscribe() })
            if (fail) throw IllegalStateException()
            suspendYield(5)
        }
    }

    @Test
    fun generator() {
        val sink = Sink<Int>().also { s -> Publisher<Int> { Gen(it, false).subscribe() }.subscribe(s) }
        // Each take delivers exactly what it asked for, even across the yieldAll boundary.
        assertEquals(listOf(1), sink.take(1))
        assertEquals(listOf(1, 2, 3), sink.take(2))
        assertEquals(listOf(1, 2, 3, 4), sink.take(1))
        assertEquals(0, sink.completions)
        assertEquals(listOf(1, 2, 3, 4, 5), sink.take(9))
        assertEquals(1, sink.completions)
        val failing = Sink<Int>().also { s -> Publisher<Int> { Gen(it, true).subscribe() }.subscribe(s) }
        // The error arrives after 4, without a completion.
        assertEquals(listOf(1, 2, 3, 4), failing.take(9))
        assertTrue(failing.error is IllegalStateException && failing.completions == 0)
    }

    class Doubler(up: Publisher<Int>, down: Subscriber<in Int>) : Stage<Int, Int>(up, down) {
        /**
         * Pulls each item from up and yields it doubled.
         */
        override suspend fun generate() = iterator().iterate { _, it -> suspendYield(it * 2) }
    }

    @Test
    fun stage() {
        val sink = Sink<Int>().also { s -> Publisher<Int> { Doubler(of(1, 2, 3), it).subscribe() }.subscribe(s) }
        assertEquals(listOf(2, 4, 6), sink.take(20))
        assertEquals(1, sink.completions)
    }

    @Test
    fun iterate() = runBlocking {
        val seen = mutableListOf<Int>()
        // BreakException stops iteration at 4, so neither 4 nor 5 is added.
        of(1, 2, 3, 4, 5).iterator(2).iterate { _, it -> if (it == 4) throw BreakException() else seen += it }
        assertEquals(listOf(1, 2, 3), seen)
        val one = mutableListOf<Int>()
        // Iteration with argument 1 must finish both items within 5 seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(5)) { runBlocking { of(7, 8).iterator(1).iterate { _, it -> one += it } } }
        assertEquals(listOf(7, 8), one)
        val iterator = Publisher<Int> { s -> s.onError(IllegalStateException()) }.iterator(2)
        // An error from the publisher is thrown from hasNext.
        assertThrows(IllegalStateException::class.java) { runBlocking { iterator.hasNext() } }
        // Makes the runBlocking block return Unit, so the test method returns nothing rather than
        // the exception that assertThrows returns.
        Unit
    }
}
