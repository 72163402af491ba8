/*
 * Extends the three-slot mutable group with a writable fourth slot, stored through set at index 3.
 * QuadTuple and TriGroup both provide defaults for the accessors and the collection operations, so
 * each one is overridden to take QuadTuple's version.
 */
package net.ixrerex.esl.tuples.groups

import net.ixrerex.esl.tuples.QuadTuple

/**
 * A [QuadTuple], which may be modified.
 */
@Suppress("UNCHECKED_CAST")
interface QuadGroup<First, Second, Third, Fourth> : QuadTuple<First, Second, Third, Fourth>, TriGroup<First, Second, Third> {
    /**
     * Returns the previous fourth value; the cast is unchecked.
     */
    fun setFourth(value: Fourth?): Fourth? = set(3, value) as Fourth?
    override fun fourth(): Fourth? = super<QuadTuple>.fourth()
    override fun third(): Third? = super<QuadTuple>.third()
    override fun second(): Second? = super<QuadTuple>.second()
    override fun first(): First? = super<QuadTuple>.first()

    override fun add(element: Any?): Boolean = super<QuadTuple>.add(element)

    override fun remove(element: Any?): Boolean = super<QuadTuple>.remove(element)

    override fun addAll(elements: Collection<*>): Boolean = super<QuadTuple>.addAll(elements)

    override fun retainAll(elements: Collection<*>): Boolean = super<QuadTuple>.retainAll(elements)

    override fun removeAll(elements: Collection<*>): Boolean = super<QuadTuple>.removeAll(elements)

    override fun clear() = super<QuadTuple>.clear()
}
