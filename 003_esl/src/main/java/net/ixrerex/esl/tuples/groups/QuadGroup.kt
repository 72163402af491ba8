package net.ixrerex.esl.tuples.groups

import net.ixrerex.esl.tuples.QuadTuple

/**
 * A [QuadTuple], which may be modified.
 */
@Suppress("UNCHECKED_CAST")
interface QuadGroup<First, Second, Third, Fourth> : QuadTuple<First, Second, Third, Fourth>, TriGroup<First, Second, Third> {
    /**
     * Writes index 3 and returns the previous value; the cast is unchecked.
     */
    fun setFourth(value: Fourth?): Fourth? = set(3, value) as Fourth?
    override fun fourth(): Fourth? = super<QuadTuple>.fourth()
    /**
     * These members come from both QuadTuple and TriGroup, so Kotlin requires choosing one;
     * QuadTuple's is used throughout.
     */
    override fun third(): Third? = super<QuadTuple>.third()
    override fun second(): Second? = super<QuadTuple>.second()
    override fun first(): First? = super<QuadTuple>.first()

    override fun add(obj: Any?): Boolean = super<QuadTuple>.add(obj)

    override fun remove(o: Any?): Boolean = super<QuadTuple>.remove(o)

    override fun addAll(c: Collection<*>): Boolean = super<QuadTuple>.addAll(c)

    override fun retainAll(c: Collection<*>): Boolean = super<QuadTuple>.retainAll(c)

    override fun removeAll(c: Collection<*>): Boolean = super<QuadTuple>.removeAll(c)

    override fun clear() = super<QuadTuple>.clear()
}
