/*
 * Defines a scope that emits values one at a time through suspendYield, or all of another
 * Publisher's values through yieldAll; the extension overloads feed iterators, arrays, iterables
 * and sequences through suspendYield in order.
 */
package net.ixrerex.esl.rx

import org.reactivestreams.Publisher

interface PublisherScope<T> {
    val requested: Long

    suspend fun suspendYield(value: T)

    suspend fun yieldAll(value: Publisher<T>)
}

suspend inline fun <T> PublisherScope<T>.yieldAll(iterator: Iterator<T>) {
    while (iterator.hasNext())
        suspendYield(iterator.next())
}

suspend inline fun <T> PublisherScope<T>.yieldAll(array: Array<out T>) {
    if (array.isNotEmpty())
        for (e in array) suspendYield(e)
}

suspend inline fun <T> PublisherScope<T>.yieldAll(elements: Iterable<T>) {
    // A collection known to be empty returns before an iterator is created.
    if (elements is Collection && elements.isEmpty()) return
    for (e in elements) suspendYield(e)
}

suspend inline fun <T> PublisherScope<T>.yieldAll(sequence: Sequence<T>) {
    for (e in sequence) suspendYield(e)
}
