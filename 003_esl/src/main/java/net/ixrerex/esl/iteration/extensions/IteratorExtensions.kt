package net.ixrerex.esl.iteration.extensions

import java.util.Spliterator
import java.util.Spliterators
import java.util.stream.Stream
import java.util.stream.StreamSupport

/**
 * A read-only view of this iterator: [MutableIterator.remove] throws [UnsupportedOperationException].
 */
fun <T> Iterator<T>.immutable(): MutableIterator<T> = object : MutableIterator<T>, Iterator<T> by this {
    override fun remove() = throw UnsupportedOperationException()
}

/**
 * A sequential, ordered stream over the remaining elements of [iterator].
 */
fun <T> stream(iterator: Iterator<T>): Stream<T> =
    StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false)
