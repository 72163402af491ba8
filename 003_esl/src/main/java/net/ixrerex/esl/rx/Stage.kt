/*
 * Reads items from an upstream publisher through an iterator created lazily on first use, and
 * emits results to a downstream subscriber. The iterator's batch size tracks this stage's
 * batchSize.
 */
package net.ixrerex.esl.rx

import kotlin.math.max
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

abstract class Stage<IN, OUT>(val upstream: Publisher<IN>, downstream: Subscriber<in OUT>) :
    Generator<OUT>(downstream) {
    var batchSize = 10L
        set(value) {
            if (iter != Missing) iter.batchSize = value

            field = value
        }

    override fun request(n: Long) {
        require(n >= 0) { "n must be positive!" }

        // A request never lowers batchSize: with the default of 10, a request of 3 keeps 10, and a
        // request of 50 raises it to 50.
        batchSize = max(n, batchSize)

        super.request(n)
    }

    @Suppress("UNCHECKED_CAST")
    private var iter: RxIterator<IN> = Missing as RxIterator<IN>

    fun iterator(): RxIterator<IN> {
        if (iter == Missing) iter = upstream.iterator(batchSize)

        return iter
    }
}
