package net.ixrerex.esl.rx

import org.reactivestreams.Publisher

interface PublisherScope<T> {
    val requested: Long

    /**
     * Suspending lets an implementation hold the producer back until there is demand.
     */
    suspend fun suspendYield(value: T)

    suspend fun yieldAll(value: Publisher<T>)
}
