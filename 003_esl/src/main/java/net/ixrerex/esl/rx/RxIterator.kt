package net.ixrerex.esl.rx

import net.ixrerex.esl.iteration.BreakException

/**
 * A BreakException thrown from block stops iteration early without propagating.
 */
suspend inline fun <T, ITER : RxIterator<T>> ITER.iterate(block: (ITER, T) -> Unit) = try {
     while (hasNext()) block(this, next())
} catch (_: BreakException) { }
