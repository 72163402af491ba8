/*
 * exec either queues a callback under the listener lock or runs it at once, and settle stores the
 * result and takes the queued callbacks under that same lock.
 */
package net.ixrerex.esl.future

import net.ixrerex.esl.Result
import net.ixrerex.esl.future.api.Completable
import net.ixrerex.esl.future.api.Future

/**
 * Holds a [Completable]'s state: pending until the first [complete], [raise] or mirrored result
 * settles it; later ones leave it.
 */
abstract class AbstractCompletable<T> : Completable<T> {
    @Volatile
    final override var result: Result<T>? = null
        private set

    override val stacktrace: Array<StackTraceElement> = Exception().stackTrace

    private val listeners = mutableListOf<(Result<T>) -> Unit>()

    override fun complete(value: T) = settle(Result.of(value))

    override fun raise(t: Throwable) = settle(Result.fail(t))

    override fun from(other: Future<T>): Completable<T> = apply { other.exec(::settle) }

    override fun exec(block: (Result<T>) -> Unit) {
        // Reading result under the lock means a callback is either queued before settle takes the
        // list or sees the result, never lost.
        synchronized(listeners) { result.also { if (it == null) listeners += block } }?.let(block)
    }

    internal fun settle(result: Result<T>) {
        val settled = synchronized(listeners) {
            // Returns from settle itself, so any later result is dropped.
            if (this.result != null) return
            this.result = result
            listeners.toList().also { listeners.clear() }
        }
        // Callbacks run on the settling thread after the lock is released.
        settled.forEach { it(result) }
    }
}
