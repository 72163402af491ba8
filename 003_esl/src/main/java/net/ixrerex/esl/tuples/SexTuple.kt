/*
 * Extends QuintTuple with typed access to the element at index 5.
 */
package net.ixrerex.esl.tuples

interface SexTuple<First, Second, Third, Fourth, Fifth, Sixth> : QuintTuple<First, Second, Third, Fourth, Fifth> {
    fun sixth(): Sixth? = get(5) as Sixth?
}
