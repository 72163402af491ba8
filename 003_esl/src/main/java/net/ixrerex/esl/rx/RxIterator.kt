package net.ixrerex.esl.rx

import net.ixrerex.esl.iteration.BreakException
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

/**
 * An iterator over a reactive stream: [hasNext] suspends until an item or the end arrives, and
 * items are requested from upstream [batchSize] at a time.
 */
interface RxIterator<out T> {
    var batchSize: Long

    suspend fun hasNext(): Boolean

    fun next(): T
}

/**
 * Stands for an iterator that has not been made yet.
 */
object Missing : RxIterator<Nothing> {
    override var batchSize = 0L

    override suspend fun hasNext() = false

    override fun next() = throw NoSuchElementException()
}

/**
 * Subscribes a new [BatchedIterator] to this publisher.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Publisher<T>.iterator(batchSize: Long): RxIterator<T> =
    BatchedIterator<T & Any>(batchSize).also { subscribe(it as Subscriber<T>) }

/**
 * A BreakException thrown from block stops iteration early without propagating.
 */
suspend inline fun <T, ITER : RxIterator<T>> ITER.iterate(block: (ITER, T) -> Unit) = try {
     while (hasNext()) block(this, next())
} catch (_: BreakException) { }
