/*
 * Publishes the items of several publishers one after another. A subscription subscribes itself to
 * each queued publisher in turn, forwards that publisher's items downstream, and moves to the next
 * when it completes. Synchronized methods serialize switching between upstreams and cancelling.
 */
package net.ixrerex.esl.rx.publishers

import java.util.LinkedList
import java.util.Queue
import net.ixrerex.esl.rx.CLOSED
import net.ixrerex.esl.rx.Producer
import net.ixrerex.esl.rx.READY
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

class ConcatenatedPublisher<T>(vararg val publishers: Publisher<T>) : Publisher<T> {
    override fun subscribe(s: Subscriber<in T>) {
        Subscription(s)
    }

    inner class Subscription(downstream: Subscriber<in T>) : Producer<T>(downstream), Subscriber<T> {
        val queue: Queue<Publisher<T>> = LinkedList(publishers.asList())
        var active: org.reactivestreams.Subscription? = null

        init {
            // The first publisher is subscribed in the constructor, so the downstream handshake
            // waits for that publisher's onSubscribe.
            next()
        }

        fun next(): Unit = synchronized(this) {
            // Once the producer is closed, nothing more is done.
            if (requested == CLOSED) return

            try {
                // The queue is empty when every publisher has finished or none were given, and
                // either case completes the downstream.
                if (queue.isEmpty()) {
                    complete()

                    return
                }

                queue.poll().subscribe(this)
            } catch (ex: Throwable) {
                error(ex)
            }
        }

        override fun produce(): Unit = synchronized(this) {
            if (requested == CLOSED) return

            try {
                if (active == null) next()

                // The whole outstanding demand goes to the current upstream.
                active?.request(requested)
            } catch (ex: Throwable) {
                error(ex)
            }
        }

        override fun more(n: Long) {
            active?.request(n)
        }

        override fun cancel(): Unit = synchronized(this) {
            if (requested == CLOSED) return

            try {
                super.cancel()

                active?.cancel()
                active = null

                queue.clear()
            } catch (ex: Throwable) {
                error(ex)
            }
        }

        override fun onSubscribe(s: org.reactivestreams.Subscription) {
            active = s

            when {
                // The first upstream to arrive triggers the downstream handshake, and later
                // upstreams resume delivery if demand is still outstanding.
                requested == READY -> subscribe()
                requested > 0 -> produce()
            }
        }

        override fun onError(t: Throwable) = error(t)

        /**
         * An upstream's completion moves on to the next publisher rather than ending the stream.
         */
        override fun onComplete() = next()

        override fun onNext(t: T) = yieldItem(t)
    }
}
