/*
 * Adds typed access to the element at index 1 through get.
 */
package net.ixrerex.esl.tuples

interface BiTuple<First, Second> : MonoTuple<First> {
    fun second(): Second? = get(1) as Second?
}
