/*
 * Narrows Tuple's first to type T by casting the result of get(0).
 */
package net.ixrerex.esl.tuples

interface MonoTuple<T> : Tuple {
    override fun first(): T? = get(0) as T?
}
