/*
 * Declares the mutable tuple contract by adding an indexed set operator to Tuple, and supplies
 * factories for groups of fixed arity. Each typed factory rejects a null argument with !! before
 * building the matching GroupImpl class, then casts the result to the typed interface.
 */
package net.ixrerex.esl.tuples.groups

import net.ixrerex.esl.tuples.Tuple
import net.ixrerex.esl.tuples.impl.GroupImpl

/**
 * A mutable [Tuple].
 */
interface Group : Tuple {
    /**
     * Set the value at a specific [index], returning the previous value.
     */
    operator fun set(index: Int, value: Any?): Any?

    override fun add(element: Any?): Boolean = super.add(element)

    override fun remove(element: Any?): Boolean = super.remove(element)

    override fun addAll(elements: Collection<*>): Boolean = super.addAll(elements)

    override fun retainAll(elements: Collection<*>): Boolean = super.retainAll(elements)

    override fun removeAll(elements: Collection<*>): Boolean = super.removeAll(elements)

    override fun clear() = super.clear()

    companion object {
        // A null value fails the !! with a NullPointerException before any group is built. A
        // one-argument call lands here rather than in the vararg overload because Kotlin prefers
        // the non-vararg match.
        fun <T> of(value: T): MonoGroup<T> = GroupImpl.Mono<T>(value!!) as MonoGroup<T>

        fun <First, Second> of(first: First, second: Second): BiGroup<First, Second> =
            GroupImpl.Bi<First, Second>(first!!, second!!) as BiGroup<First, Second>

        fun <First, Second, Third> of(first: First, second: Second, third: Third): TriGroup<First, Second, Third> =
            GroupImpl.Tri<First, Second, Third>(first!!, second!!, third!!) as TriGroup<First, Second, Third>

        fun <First, Second, Third, Fourth> of(
            first: First,
            second: Second,
            third: Third,
            fourth: Fourth
        ): QuadGroup<First, Second, Third, Fourth> =
            GroupImpl.Quad<First, Second, Third, Fourth>(first!!, second!!, third!!, fourth!!) as QuadGroup<First, Second, Third, Fourth>

        fun <First, Second, Third, Fourth, Fifth> of(
            first: First,
            second: Second,
            third: Third,
            fourth: Fourth,
            fifth: Fifth
        ): QuintGroup<First, Second, Third, Fourth, Fifth> =
            GroupImpl.Quint<First, Second, Third, Fourth, Fifth>(first!!, second!!, third!!, fourth!!, fifth!!) as QuintGroup<First, Second, Third, Fourth, Fifth>

        // Six arguments is the largest fixed arity, so a call with seven arguments goes to the
        // vararg overload instead.
        fun <First, Second, Third, Fourth, Fifth, Sixth> of(
            first: First,
            second: Second,
            third: Third,
            fourth: Fourth,
            fifth: Fifth,
            sixth: Sixth
        ): SexGroup<First, Second, Third, Fourth, Fifth, Sixth> =
            GroupImpl.Sex<First, Second, Third, Fourth, Fifth, Sixth>(first!!, second!!, third!!, fourth!!, fifth!!, sixth!!) as SexGroup<First, Second, Third, Fourth, Fifth, Sixth>

        // Reached with zero arguments or with more than six. The non-null Any element type keeps
        // nulls out at compile time for Kotlin callers. The result is typed only as Group, so
        // slots are read without per-position types.
        fun of(vararg objects: Any): Group =
            GroupImpl.Arbitrary(*objects) as Group

    }
}
