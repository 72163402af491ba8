/*
 * Extends a three-slot tuple with a setter for the third slot, and each overridden accessor and
 * collection mutator is routed to TriTuple's implementation instead of BiGroup's.
 */
package net.ixrerex.esl.tuples.groups

import net.ixrerex.esl.tuples.TriTuple

interface TriGroup<First, Second, Third> : TriTuple<First, Second, Third>, BiGroup<First, Second>, Group {
    /**
     * Index 2 is the third zero-based slot; set's result comes back cast unchecked to Third?.
     */
    fun setThird(value: Third?): Third? =
        set(2, value) as Third?

    override fun third(): Third? =
        super<TriTuple>.third()

    override fun second(): Second? =
        super<TriTuple>.second()

    override fun first(): First? =
        super<TriTuple>.first()

    override fun add(element: Any?): Boolean =
        super<TriTuple>.add(element)

    override fun remove(element: Any?): Boolean =
        super<TriTuple>.remove(element)

    override fun addAll(elements: Collection<*>): Boolean =
        super<TriTuple>.addAll(elements)

    override fun retainAll(elements: Collection<*>): Boolean =
        super<TriTuple>.retainAll(elements)

    override fun removeAll(elements: Collection<*>): Boolean =
        super<TriTuple>.removeAll(elements)

    override fun clear() =
        super<TriTuple>.clear()
}
