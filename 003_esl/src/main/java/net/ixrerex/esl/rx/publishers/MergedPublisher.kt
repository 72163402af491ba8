/*
 * Publishes the items of several publishers interleaved as they arrive. At construction, one
 * subscription subscribes to every publisher and stores each upstream subscription by its index.
 * The downstream handshake waits until every publisher has called onSubscribe. Demand and
 * cancellation are sent to every upstream that is still live.
 */
package net.ixrerex.esl.rx.publishers

import net.ixrerex.esl.rx.CLOSED
import net.ixrerex.esl.rx.Producer
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

class MergedPublisher<T>(vararg val publishers: Publisher<T>) : Publisher<T> {

    override fun subscribe(s: Subscriber<in T>) {
        Subscription(s)
    }


    inner class Subscription(downstream: Subscriber<in T>) : Producer<T>(downstream) {
        /**
         * A slot stays null until its publisher subscribes, and is set back to null when that
         * publisher completes or the stream is cancelled.
         */
        val upstream = arrayOfNulls<org.reactivestreams.Subscription?>(publishers.size)
        var size: Int = 0
        var done: Int = 0

        init {
            for ((i, publisher) in publishers.withIndex()) {
                publisher.subscribe(object : Subscriber<T> {
                    override fun onSubscribe(s: org.reactivestreams.Subscription) {
                        synchronized(this@Subscription) {
                            upstream[i] = s
                            ++size

                            // With 3 publishers, subscribe() runs only on the third onSubscribe,
                            // whatever the order of arrival.
                            if (size == upstream.size) subscribe()
                        }
                    }

                    override fun onError(t: Throwable) = error(t)

                    override fun onComplete() {
                        synchronized(this@Subscription) {
                            // Clearing the slot makes later requests and cancel skip the finished
                            // upstream.
                            upstream[i] = null

                            // Completes only after every upstream has completed.
                            if (++done == upstream.size) complete()
                        }
                    }

                    override fun onNext(t: T) = yieldItem(t)
                })
            }

            // With no publishers, nothing subscribes or completes, so both happen here.
            if (publishers.isEmpty()) {
                subscribe()
                complete()
            }
        }

        override fun produce() {
            // Every live upstream receives the full outstanding demand, not a share of it.
            for(subscription in upstream) subscription?.request(requested)
        }

        override fun more(n: Long) {
            for (subscription in upstream) subscription?.request(n)
        }

        override fun cancel(): Unit = synchronized(this) {
            if (requested == CLOSED) return

            try {
                super.cancel()

                // Each upstream is cancelled and its slot cleared, so later requests reach none of
                // them.
                for (i in upstream.indices) {
                    upstream[i]?.cancel()
                    upstream[i] = null
                }
            } catch (ex: Throwable) {
                error(ex)
            }
        }
    }
}
