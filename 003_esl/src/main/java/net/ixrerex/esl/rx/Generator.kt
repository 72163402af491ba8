/*
 * Runs the suspending generate() body as a coroutine that emits items to a Reactive Streams
 * subscriber as demand allows, and can also splice in whole publishers. Pending work is a queue of
 * continuations: the first start of generate(), Value entries that hold a yielded item until there
 * is demand, and Waiting entries for publishers to forward. produce() drains the queue while
 * demand lasts. When it reaches a Waiting, that entry becomes active: the generator subscribes to
 * its publisher and passes each onNext item downstream until onComplete clears active and resumes
 * the generator. The generator is itself the completion continuation, so the end of generate()
 * completes or fails the stream.
 */
package net.ixrerex.esl.rx

import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.createCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

abstract class Generator<T>(downstream: Subscriber<in T>) : Producer<T>(downstream), PublisherScope<T>,
    Continuation<Unit>, Subscriber<T> {
    // Replacing the active publisher resumes the generator that was waiting on the old one
    // and subscribes to the new one.
    var active: Waiting? = null
        set(value) {
            field?.also {
                it.backing.resume(Unit)
            }
            // The field is assigned before subscribing so that onSubscribe, which may run inside
            // subscribe(), finds the new Waiting in active.
            field = value
            value?.also {
                it.publisher.subscribe(this)
            }
        }
    var queue: Queue<Continuation<Unit>> = LinkedList()

    init {
        // The coroutine is created but not started, so generate() first runs when produce() polls
        // this entry and resumes it. Passing the generator as completion routes the body's end to
        // resumeWith.
        queue.add(this::generate.createCoroutine(this@Generator))
    }

    abstract suspend fun generate()

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun produce() {
        // While a publisher is being forwarded, demand goes to its subscription instead of
        // draining the queue.
        active?.also {
            it.subscription.request(requested)
            return
        }

        // Each pass handles one queued entry. The loop stops when there is no demand, when a
        // publisher becomes active, or when the queue is empty.
        while (synchronized(queue) { queue.isNotEmpty() }) {
            synchronized(this) {
                // CLOSED in requested is handled as cancelled: nothing is emitted, and new
                // waiters are resumed with CancellationException.
                if (requested != CLOSED)
                    try {
                        if (requested <= 0)
                            return

                        active?.also {
                            it.subscription.request(requested)
                            return
                        }

                        // Polling an empty queue gives null, and the safe call in the else branch
                        // ignores it.
                        when (val cont = queue.poll()) {
                            is Generator<*>.Waiting -> {
                                // Returns at once because the setter has subscribed, and further
                                // items now arrive through onNext.
                                active = cont as Generator<T>.Waiting
                                return
                            }

                            is Generator<*>.Value -> {
                                // The held item is emitted first, then the generator that yielded
                                // it is resumed so it can run on to its next yield.
                                yieldItem(cont.value as T)
                                cont.backing.resume(Unit)
                            }

                            else -> cont?.resume(Unit)
                        }
                    } catch (throwable: Throwable) {
                        error(throwable)
                    }
            }
        }
    }

    // Demand added while a publisher is active goes to its subscription, once it has one.
    override fun more(n: Long) {
        active?.more(n)
    }

    override suspend fun suspendYield(value: T) {
        synchronized(this) {
            if (requested != CLOSED)
                try {
                    // Fast path: with demand and no active publisher, the value is emitted without
                    // suspending the generator.
                    if (requested > 0 && active == null) {
                        yieldItem(value)
                        return
                    }
                } catch (throwable: Throwable) {
                    error(throwable)
                }
        }

        // Value's init either emits and resumes at once, or queues itself; a queued value keeps
        // the generator suspended until produce() resumes its backing continuation.
        suspendCoroutine {
            Value(
                it,
                value
            )
        }
    }

    override suspend fun yieldAll(value: Publisher<T>) {
        // The generator stays suspended until this Waiting is replaced in active or cleared,
        // because the setter resumes the old entry's backing continuation.
        suspendCoroutine { Waiting(it, value) }
    }

    override fun resumeWith(result: Result<Unit>) {
        // This runs when generate() returns or throws. A thrown exception becomes an error signal,
        // and a normal return completes the stream.
        if (result.isFailure)
            error(result.exceptionOrNull()!!)
        else
            complete()
    }

    override fun cancel() {
        synchronized(this) {
            if (requested != CLOSED)
                try {
                    super.cancel()

                    // Every pending entry is resumed with CancellationException, so no suspended
                    // yield is left waiting.
                    while (queue.isNotEmpty())
                        queue.poll().resumeWithException(CancellationException())
                } catch (throwable: Throwable) {
                    error(throwable)
                }
        }
    }

    override fun onSubscribe(s: Subscription) {
        // active!! depends on the setter assigning the field before it calls subscribe.
        active!!.subscription = s

        // Demand recorded before the subscription arrived is passed on as soon as the subscription
        // exists.
        if (requested > 0)
            s.request(requested)
    }

    override fun onError(ex: Throwable) {
        error(ex)
    }

    override fun onComplete() {
        // Clearing active resumes the generator through the setter, and produce() keeps going if
        // demand remains.
        active = null

        if (requested > 0)
            produce()
    }

    override fun onNext(value: T) {
        // Items from the active publisher go straight downstream, bypassing the queue.
        yieldItem(value)
    }

    /**
     * Pairs a yielded item with the suspended generator's continuation until the item can be
     * emitted.
     */
    inner class Value(val backing: Continuation<Unit>, val value: T) :
        Continuation<Unit> {
        override val context: CoroutineContext
            get() = backing.context

        init {
            synchronized(this@Generator) {
                if (requested != CLOSED)
                    try {
                        if (requested > 0 && active == null) {
                            yieldItem(value)
                            backing.resume(Unit)
                        } else
                            queue.add(this)
                    } catch (throwable: Throwable) {
                        error(throwable)
                    }
                else
                    backing.resumeWithException(CancellationException())
            }
        }

        override fun resumeWith(result: Result<Unit>) {
            backing.resumeWith(result)
        }
    }

    /**
     * Stands for one yieldAll call: the publisher to forward, plus the generator continuation to
     * resume after that publisher completes.
     */
    inner class Waiting(val backing: Continuation<Unit>, val publisher: Publisher<T>) :
        Continuation<Unit> {
        override val context: CoroutineContext
            get() = backing.context

        lateinit var subscription: Subscription

        // Before onSubscribe, the demand it requests already holds n.
        fun more(n: Long) {
            if (::subscription.isInitialized) subscription.request(n)
        }

        init {
            synchronized(this@Generator) {
                if (requested != CLOSED)
                    try {
                        // This entry takes over directly only when nothing is pending, so items
                        // already queued are emitted before the publisher's items.
                        if (active == null && queue.isEmpty())
                            active = this
                        else
                            queue.add(this)
                    } catch (throwable: Throwable) {
                        error(throwable)
                    }
                else
                    backing.resumeWithException(CancellationException())
            }
        }

        override fun resumeWith(result: Result<Unit>) {
            backing.resumeWith(result)
        }
    }
}
