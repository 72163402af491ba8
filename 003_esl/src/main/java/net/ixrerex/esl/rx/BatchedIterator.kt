/*
 * Adapts a Reactive Streams publisher into a suspending iterator that pulls items in batches. The
 * publisher's onNext, onError and onComplete fill the queue or set completion, then wake
 * coroutines parked in wait. hasNext suspends until an item or a terminal signal exists, and next
 * polls one item and may request more. Queue, completion and signal are guarded by the object's
 * monitor, and onSubscribe must run before hasNext or next, since request reads subscription.
 */
package net.ixrerex.esl.rx

import java.util.LinkedList
import java.util.NoSuchElementException
import java.util.Queue
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

private val RESUME_RESULT = Result.success(Unit)

/**
 * Sentinel for normal completion, so any Throwable passed to onError is treated as a failure.
 */
private val COMPLETED = Throwable()

class BatchedIterator<T : Any>(override var batchSize: Long) : RxIterator<T>, Subscriber<T> {
    val queue: Queue<T> = LinkedList()
    lateinit var subscription: Subscription

    var completion: Throwable? = null
    val closed: Boolean
        get() = completion != null

    var signal: MutableList<Continuation<Unit>> = mutableListOf()

    fun request() {
        val shouldRequest = synchronized(this) {
            // Asks for another batch only below half capacity, e.g. batchSize 10 requests once
            // fewer than 5 items are queued, and batchSize 1 once the queue is empty.
            queue.size * 2 < batchSize && !closed
        }

        if (shouldRequest)
            subscription.request(batchSize)
    }

    suspend fun wait() {
        suspendCoroutine { cont ->
            request()
            // The queue is checked under the same lock that onNext holds, so an item arriving
            // after request is either seen here or wakes this continuation.
            val resumeNow = synchronized(this) {
                if (queue.isEmpty() && !closed) {
                    signal.add(cont)
                    false
                } else
                    true
            }

            if (resumeNow)
                cont.resumeWith(RESUME_RESULT)
        }
    }

    fun resume() {
        val old = signal
        signal = mutableListOf()
        old.forEach {
            it.resumeWith(RESUME_RESULT)
        }
    }

    override suspend fun hasNext(): Boolean {
        wait()
        return synchronized(this) {
            // A failure is rethrown even if items are still queued.
            if (closed && completion != COMPLETED)
                throw completion!!

            queue.isNotEmpty()
        }
    }

    override fun next(): T {
        val next = synchronized(this) {
            if (closed && completion != COMPLETED)
                throw completion!!

            if (queue.isEmpty())
                throw NoSuchElementException()

            queue.poll()
        }

        request()

        return next
    }

    override fun onSubscribe(s: Subscription) {
        synchronized(this) {
            this.subscription = s
        }

        request()
    }

    @Synchronized
    override fun onError(t: Throwable) {
        completion = t
        resume()
    }

    @Synchronized
    override fun onComplete() {
        completion = COMPLETED
        resume()
    }

    @Synchronized
    override fun onNext(t: T) {
        queue.offer(t)
        resume()
    }
}
