/*
 * Emits items from a plain iterator while demand lasts, and completes once the iterator is
 * exhausted.
 */
package net.ixrerex.esl.rx.producers

import net.ixrerex.esl.rx.Producer
import org.reactivestreams.Subscriber

class IteratorProducer<T>(downstream: Subscriber<in T>, val iterator: Iterator<T>) : Producer<T>(downstream) {
    override fun produce() {
        while (requested > 0 && iterator.hasNext()) yieldItem(iterator.next())

        if (!iterator.hasNext()) complete()
    }
}
