package net.ixrerex.esl.rx.producers

import net.ixrerex.esl.rx.Producer
import org.reactivestreams.Subscriber

class IteratorProducer<T>(downstream: Subscriber<in T>, iterator: Iterator<T>) : Producer<T>(downstream) {
    val iterator: Iterator<T> = iterator

    override fun produce() {
        while (requested > 0 && iterator.hasNext()) yieldItem(iterator.next())

        // Completes only once the iterator is exhausted; remaining items wait for more demand.
        if (!iterator.hasNext()) complete()
    }
}
