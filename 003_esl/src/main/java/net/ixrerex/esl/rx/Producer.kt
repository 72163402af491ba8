package net.ixrerex.esl.rx

import java.util.LinkedList
import java.util.Queue

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * All state changes run under this object's monitor; requested holds READY, CLOSED or the
 * outstanding demand.
 */
abstract class Producer<T>(private val downstream: Subscriber<in T>) : Subscription {
    val buffer: Queue<T> = LinkedList()

    var requested: Long = READY

    // Runs block under the lock unless the producer is closed; failures are passed to error
    inline fun submit(`else`: () -> Unit = {}, block: () -> Unit) = synchronized(this) {
        if (requested != CLOSED)
            try {
                block()
            } catch (ex: Throwable) {
                error(ex)
            }
        else `else`()
    }

    protected abstract fun produce()

    /**
     * Passes [n] more demand to the upstream that [produce] asked; producers without one ignore it.
     */
    protected open fun more(n: Long) {}

    override fun request(n: Long) {
        require(n >= 0) { "n must be positive!" }

        synchronized(this) {
            if (requested != CLOSED)
                try {
                    val old = requested
                    // Demand saturates at Long.MAX_VALUE, which stands for unbounded.
                    requested = if (old > Long.MAX_VALUE - n) Long.MAX_VALUE else old + n
                    // Only a request that raises demand from zero drains and produces; one made
                    // while demand is outstanding hands the added demand to more.
                    if (old != 0L) return more(n)

                    // For example, request(3) with five buffered items sends three, keeps two and
                    // skips produce.
                    while (buffer.isNotEmpty() && requested > 0)
                        yieldItem(buffer.poll())

                    if (requested > 0L)
                        produce()
                } catch (ex: Throwable) {
                    error(ex)
                }
        }
    }

    override fun cancel(): Unit = synchronized(this) {
        if (requested != CLOSED)
            try {
                buffer.clear()
                requested = CLOSED
            } catch (ex: Throwable) {
                error(ex)
            }
    }

    fun subscribe() = synchronized(this) {
        if (requested != CLOSED)
            try {
                // Only the first call sends onSubscribe.
                if (requested == READY) {
                    requested = 0
                    downstream.onSubscribe(this)
                }
            } catch (ex: Throwable) {
                error(ex)
            }
    }

    fun yieldItem(item: T) = synchronized(this) {
        if (requested != CLOSED)
            try {
                // With no demand, the item waits in the buffer for the next request.
                if (requested == 0L)
                    buffer.add(item)
                else {
                    requested--
                    downstream.onNext(item)
                }
            } catch (ex: Throwable) {
                error(ex)
            }
    }

    fun error(ex: Throwable): Unit = synchronized(this) {
        if (requested != CLOSED)
            try {
                // Closing first turns later signals into no-ops, including a failure thrown by
                // onError.
                cancel()
                downstream.onError(ex)
            } catch (ex: Throwable) {
                error(ex)
            }
    }

    fun complete() = synchronized(this) {
        if (requested != CLOSED)
            try {
                cancel()
                downstream.onComplete()
            } catch (ex: Throwable) {
                error(ex)
            }
    }
}

// State before subscribe() has run
const val READY = Long.MIN_VALUE + 1
// State after cancel, error or completion
const val CLOSED = Long.MIN_VALUE
