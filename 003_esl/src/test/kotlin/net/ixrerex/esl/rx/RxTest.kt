package net.ixrerex.esl.rx

import kotlinx.coroutines.runBlocking
import net.ixrerex.esl.iteration.BreakException
import net.ixrerex.esl.rx.producers.IteratorProducer
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class RxTest {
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

    @Test
    fun mergeAndConcat() {
        val concat = Sink<Int>().also(Publishers.concat(of(1, 2), of(), of(3, 4))::subscribe)
        assertEquals(listOf(1, 2, 3), concat.take(3))
        assertEquals(0, concat.completions)
        assertEquals(listOf(1, 2, 3, 4), concat.take(5))
        val merge = Sink<Int>().also(Publishers.merge(of(1, 2), of(3))::subscribe)
        assertEquals(listOf(1, 2), merge.take(2))
        assertEquals(listOf(1, 2, 3), merge.take(5))
        assertEquals(1 to 1, concat.completions to merge.completions)
    }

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
        assertEquals(listOf(1), sink.take(1))
        assertEquals(listOf(1, 2, 3), sink.take(2))
        assertEquals(listOf(1, 2, 3, 4), sink.take(1))
        assertEquals(0, sink.completions)
        assertEquals(listOf(1, 2, 3, 4, 5), sink.take(9))
        assertEquals(1, sink.completions)
        val failing = Sink<Int>().also { s -> Publisher<Int> { Gen(it, true).subscribe() }.subscribe(s) }
        assertEquals(listOf(1, 2, 3, 4), failing.take(9))
        assertTrue(failing.error is IllegalStateException && failing.completions == 0)
    }

    class Doubler(up: Publisher<Int>, down: Subscriber<in Int>) : Stage<Int, Int>(up, down) {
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
        of(1, 2, 3, 4, 5).iterator(2).iterate { _, it -> if (it == 4) throw BreakException() else seen += it }
        assertEquals(listOf(1, 2, 3), seen)
        val iterator = Publisher<Int> { s -> s.onError(IllegalStateException()) }.iterator(2)
        assertThrows(IllegalStateException::class.java) { runBlocking { iterator.hasNext() } }
        Unit
    }
}
