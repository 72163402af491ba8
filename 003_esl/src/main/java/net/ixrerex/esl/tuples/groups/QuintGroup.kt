/*
 * Adds a writable fifth slot, set at index 4, on top of the four-slot mutable group. QuintTuple
 * and QuadGroup both bring default bodies for the first four accessors and the collection
 * operations, so each is overridden explicitly and resolved to QuintTuple's implementation.
 */
package net.ixrerex.esl.tuples.groups

import net.ixrerex.esl.tuples.QuintTuple

/**
 * A [QuintTuple] that may be modified.
 */
@Suppress("UNCHECKED_CAST")
interface QuintGroup<First, Second, Third, Fourth, Fifth> : QuintTuple<First, Second, Third, Fourth, Fifth>, QuadGroup<First, Second, Third, Fourth> {
    /**
     * Slot indices are zero-based, so the fifth value lives at index 4. The old value is returned
     * through an unchecked cast.
     */
    fun setFifth(value: Fifth?): Fifth? = set(4, value) as Fifth?
    override fun fifth(): Fifth? = super<QuintTuple>.fifth()
    override fun fourth(): Fourth? = super<QuintTuple>.fourth()
    override fun third(): Third? = super<QuintTuple>.third()
    override fun second(): Second? = super<QuintTuple>.second()
    override fun first(): First? = super<QuintTuple>.first()

    override fun add(element: Any?): Boolean = super<QuintTuple>.add(element)

    override fun remove(element: Any?): Boolean = super<QuintTuple>.remove(element)

    override fun addAll(elements: Collection<*>): Boolean = super<QuintTuple>.addAll(elements)

    override fun retainAll(elements: Collection<*>): Boolean = super<QuintTuple>.retainAll(elements)

    override fun removeAll(elements: Collection<*>): Boolean = super<QuintTuple>.removeAll(elements)

    override fun clear() = super<QuintTuple>.clear()
}
