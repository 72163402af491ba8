/*
 * Extends TriTuple with typed access to the element at index 3.
 */
package net.ixrerex.esl.tuples

interface QuadTuple<First, Second, Third, Fourth> : TriTuple<First, Second, Third> {
    fun fourth(): Fourth? = get(3) as Fourth?
}
