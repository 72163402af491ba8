package net.ixrerex.esl.tuples.groups

import net.ixrerex.esl.tuples.MonoTuple

/**
 * A [MonoTuple] that may be modified.
 */
interface MonoGroup<T> : MonoTuple<T>, Group {
    /**
     * Writes index 0 and returns the previous value; the cast to T? is unchecked.
     */
    fun setFirst(value: T?): T? = set(0, value) as T?
    override fun first(): T? = super<MonoTuple>.first()

    /**
     * MonoTuple and Group both supply defaults, so the MonoTuple one is named.
     */
    override fun add(obj: Any?): Boolean = super<MonoTuple>.add(obj)

    override fun remove(o: Any?): Boolean = super<MonoTuple>.remove(o)

    override fun addAll(c: Collection<*>): Boolean = super<MonoTuple>.addAll(c)

    override fun retainAll(c: Collection<*>): Boolean = super<MonoTuple>.retainAll(c)

    override fun removeAll(c: Collection<*>): Boolean = super<MonoTuple>.removeAll(c)

    override fun clear() = super<MonoTuple>.clear()
}
