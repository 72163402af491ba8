/*
 * Adds a writable first slot to MonoTuple by storing through Group's set at index 0 and returning
 * the old value under an unchecked cast. Members that MonoTuple and Group both define are
 * overridden explicitly so that they use MonoTuple's versions.
 */
package net.ixrerex.esl.tuples.groups

import net.ixrerex.esl.tuples.MonoTuple

/**
 * A [MonoTuple] that may be modified.
 */
interface MonoGroup<T> : MonoTuple<T>, Group {
    fun setFirst(value: T?): T? = set(0, value) as T?
    override fun first(): T? = super<MonoTuple>.first()

    override fun add(element: Any?): Boolean = super<MonoTuple>.add(element)

    override fun remove(element: Any?): Boolean = super<MonoTuple>.remove(element)

    override fun addAll(elements: Collection<*>): Boolean = super<MonoTuple>.addAll(elements)

    override fun retainAll(elements: Collection<*>): Boolean = super<MonoTuple>.retainAll(elements)

    override fun removeAll(elements: Collection<*>): Boolean = super<MonoTuple>.removeAll(elements)

    override fun clear() = super<MonoTuple>.clear()
}
