package net.ixrerex.esl.tuples.groups

import net.ixrerex.esl.tuples.TriTuple

/**
 * Members defined by both TriTuple and BiGroup must be overridden to pick one, and each override
 * below delegates to TriTuple.
 */
interface TriGroup<First, Second, Third> : TriTuple<First, Second, Third>, BiGroup<First, Second>, Group {
    /**
     * Index 2 holds the third element. Returns the prior value.
     */
    fun setThird(value: Third?): Third? =
        set(2, value) as Third?

    override fun third(): Third? =
        super<TriTuple>.third()

    override fun second(): Second? =
        super<TriTuple>.second()

    override fun first(): First? =
        super<TriTuple>.first()

    override fun add(obj: Any?): Boolean =
        super<TriTuple>.add(obj)

    override fun remove(o: Any?): Boolean =
        super<TriTuple>.remove(o)

    override fun addAll(c: Collection<*>): Boolean =
        super<TriTuple>.addAll(c)

    override fun retainAll(c: Collection<*>): Boolean =
        super<TriTuple>.retainAll(c)

    override fun removeAll(c: Collection<*>): Boolean =
        super<TriTuple>.removeAll(c)

    override fun clear() =
        super<TriTuple>.clear()
}
