/*
 * Extends BiTuple with typed access to the element at index 2.
 */
package net.ixrerex.esl.tuples

interface TriTuple<First, Second, Third> : BiTuple<First, Second> {
    fun third(): Third? = get(2) as Third?
}
