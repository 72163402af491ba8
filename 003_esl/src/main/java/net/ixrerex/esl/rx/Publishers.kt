/*
 * Gives factory functions that spread their vararg publishers into a new MergedPublisher or
 * ConcatenatedPublisher and return it as a plain Publisher.
 */
package net.ixrerex.esl.rx

import net.ixrerex.esl.rx.publishers.ConcatenatedPublisher
import net.ixrerex.esl.rx.publishers.MergedPublisher

import org.reactivestreams.Publisher

object Publishers {

    fun <T> merge(vararg publishers: Publisher<T>): Publisher<T> =
        MergedPublisher(*publishers)

    fun <T> concat(vararg publisher: Publisher<T>): Publisher<T> =
        ConcatenatedPublisher(*publisher)
}
