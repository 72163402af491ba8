/*
 * Lets a two-slot mutable tuple act as a map entry, where key reads the first slot and value reads
 * the second. BiTuple and MonoGroup both supply default bodies for the same members, so the
 * language requires explicit overrides here, and all of them except setFirst route to BiTuple.
 */
package net.ixrerex.esl.tuples.groups

import net.ixrerex.esl.tuples.BiTuple

/**
 * A mutable pair, represented as a [MutableMap.MutableEntry].
 */
@Suppress("UNCHECKED_CAST")
interface BiGroup<First, Second> : BiTuple<First, Second>, MonoGroup<First>, MutableMap.MutableEntry<First?, Second?> {
    /**
     * Writes slot index 1 and returns what was there before; the cast is unchecked, so a value of
     * the wrong type is not caught at this point.
     */
    fun setSecond(value: Second?): Second? = set(1, value) as Second?

    override val key: First?
        get() = first()

    override val value: Second?
        get() = second()

    override fun setValue(newValue: Second?): Second? = setSecond(newValue)

    override fun second(): Second? = super<BiTuple>.second()

    override fun first(): First? = super<BiTuple>.first()

    override fun add(element: Any?): Boolean = super<BiTuple>.add(element)

    override fun remove(element: Any?): Boolean = super<BiTuple>.remove(element)

    override fun addAll(elements: Collection<*>): Boolean  = super<BiTuple>.addAll(elements)

    override fun retainAll(elements: Collection<*>): Boolean  = super<BiTuple>.retainAll(elements)

    override fun removeAll(elements: Collection<*>): Boolean = super<BiTuple>.removeAll(elements)

    override fun clear() = super<BiTuple>.clear()

    override fun setFirst(value: First?): First? = super<MonoGroup>.setFirst(value)
}
