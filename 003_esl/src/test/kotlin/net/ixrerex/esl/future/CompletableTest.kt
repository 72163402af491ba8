/*
 * Checks Completable's settle-once rule, its factories, the futures derived from a failed one,
 * callbacks and timeouts. Most tests run inside runBlocking so that await can suspend. fails reads
 * the stored Result of a settled future to get its cause.
 */
package net.ixrerex.esl.future.api

import java.util.concurrent.TimeoutException
import java.util.function.Consumer
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import net.ixrerex.esl.Result
import net.ixrerex.esl.time.TimeUnit.MILLISECONDS
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class CompletableTest {
    /**
     * Meant only for futures that have already failed, since it casts the result to Result.Fail.
     */
    private fun <T> Future<T>.fails() = (result as Result.Fail).cause

    @Test
    fun settlesOnce() = runBlocking {
        val c = Completable<Int>()
        val waiting = async { c.await() }
        // yield lets the async block start awaiting before the pending check.
        yield()
        assertTrue(c.pending)
        c.complete(1)
        // The later complete and raise are ignored, so the waiter still gets 1.
        c.complete(2)
        c.raise(IllegalStateException())
        assertEquals(1, waiting.await())

        val e = IllegalStateException()
        // Raised first, so the failure wins over the later complete(1).
        val failed = Completable<Int>().apply { raise(e); complete(1) }
        assertSame(e, assertThrows<IllegalStateException> { runBlocking { failed.await() } })
        assertThrows<IllegalStateException> { runBlocking { failed.await() } }
        // After the late complete and two awaits, the original exception carries exactly one
        // suppressed CompletionException.
        assertTrue(e.suppressed.single() is CompletionException)

        // Cancelling fails the future with java.util.concurrent.CancellationException.
        assertTrue(Completable<Int>().apply { cancel() }.fails() is java.util.concurrent.CancellationException)
    }

    @Test
    fun factories() = runBlocking {
        val gate = Completable<Int>()
        // The block suspends on gate, so fromBlock stays pending until gate completes with 21,
        // which gives 21 * 2 = 42.
        val fromBlock = Completable { gate.await() * 2 }
        val mirror = Completable<Int>().from(gate)
        assertTrue(fromBlock.pending && mirror.pending)
        gate.complete(21)
        assertEquals(42, fromBlock.await())
        assertEquals(21, mirror.await())
        assertEquals(5, Completable(5).await())
        // An exception thrown in the block becomes the future's failure instead of escaping the
        // constructor.
        assertTrue(Completable<Int> { throw IllegalStateException() }.fails() is IllegalStateException)
    }

    @Test
    fun derived() = runBlocking {
        val failed = Completable<Int>().apply { raise(IllegalStateException()) }
        val seen = mutableListOf<Throwable>()
        // Each except handler runs only for a matching cause type, so only the
        // IllegalStateException handler adds to seen.
        failed.except(Consumer { seen += it }, IllegalStateException::class)
            .except(Consumer { seen += it }, IllegalArgumentException::class.java)
        assertEquals(1, seen.size)

        // revive replaces a matching failure with a value, or with the Result of a function; a
        // failure that does not match passes through unchanged.
        assertEquals(7, failed.revive(7, IllegalStateException::class).await())
        assertEquals(8, failed.revive(IllegalStateException::class.java) { Result.of(8) }.await())
        assertTrue(failed.revive(7, IllegalArgumentException::class).fails() is IllegalStateException)

        // finish maps success to Unit and keeps a failure as it is.
        assertEquals(Unit, Completable(1).finish().await())
        assertTrue(failed.finish().fails() is IllegalStateException)

        assertEquals(3, Completable(3).toCompletable().get())
        assertTrue(failed.toCompletable().isCompletedExceptionally)
    }

    @Test
    fun execAndTimeout() {
        val c = Completable<Int>()
        val seen = mutableListOf<Any>()
        // A callback added while pending runs once the future completes; one added later runs at
        // once with the Result, which gives the order [1, Result.of(0)].
        c.exec { seen += 1 }
        assertEquals(emptyList<Any>(), seen)
        c.complete(0)
        c.exec { seen += it }
        assertEquals(listOf(1, Result.of(0)), seen)

        val begin = System.nanoTime()
        // timeout returns a new future that fails with TimeoutException after no less than 50 ms.
        val slow = Completable<Int>().timeout(50.0, MILLISECONDS)
        assertTrue(slow.pending)
        assertThrows<TimeoutException> { runBlocking { slow.await() } }
        assertTrue(System.nanoTime() - begin >= 50_000_000)

        val fast = Completable<Int>()
        // If the source completes first, the limited future takes its result and does not fail
        // when the 50 ms pass.
        val limited = fast.timeout(50.0, MILLISECONDS)
        fast.complete(1)
        Thread.sleep(100)
        assertEquals(Result.of(1), limited.result)
        assertFalse(limited.pending)
    }
}
