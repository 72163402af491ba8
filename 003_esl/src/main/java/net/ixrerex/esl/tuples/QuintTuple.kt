/*
 * Extends QuadTuple with typed access to the element at index 4.
 */
package net.ixrerex.esl.tuples

interface QuintTuple<First, Second, Third, Fourth, Fifth> : QuadTuple<First, Second, Third, Fourth> {
    fun fifth(): Fifth? = get(4) as Fifth?
}
