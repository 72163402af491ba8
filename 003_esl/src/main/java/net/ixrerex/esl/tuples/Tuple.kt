/*
 * Defines a position-indexed collection of mixed-type values, together with factories that build
 * one for each supported size. The typed sub-interfaces get their accessors by casting what get
 * returns at a fixed index. The casts are unchecked, so a wrong type shows up only where the
 * caller uses the value.
 */
package net.ixrerex.esl.tuples

import net.ixrerex.esl.tuples.impl.TupleImpl

interface Tuple : MutableCollection<Any?> {
    /**
     * Positional lookup that the typed accessors in the sub-interfaces read through.
     */
    operator fun get(index: Int): Any?

    operator fun <T> get(index: Int, type: Class<T>): T?

    fun first(): Any?

    fun last(): Any?

    override fun add(element: Any?): Boolean {
        // By default, each of these MutableCollection mutators rejects the call, so a tuple cannot
        // be resized or cleared through them.
        throw UnsupportedOperationException()
    }

    override fun remove(element: Any?): Boolean {
        throw UnsupportedOperationException()
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        throw UnsupportedOperationException()
    }

    override fun clear() {
        throw UnsupportedOperationException()
    }

    companion object {
        /**
         * The argument count selects the overload; for example, of(1, "a") yields a BiTuple<Int,
         * String>.
         */
        fun <T> of(value: T) = TupleImpl.Mono<T>(value) as MonoTuple<T>?

        fun <First, Second> of(first: First, second: Second) = TupleImpl.Bi<First, Second>(first, second) as BiTuple<First, Second>?

        fun <First, Second, Third> of(first: First, second: Second, third: Third) =
            TupleImpl.Tri<First, Second, Third>(first, second, third) as TriTuple<First, Second, Third>?

        fun <First, Second, Third, Fourth> of(first: First, second: Second, third: Third, fourth: Fourth) =
            TupleImpl.Quad<First, Second, Third, Fourth>(first, second, third, fourth) as QuadTuple<First, Second, Third, Fourth>

        fun <First, Second, Third, Fourth, Fifth> of(
            first: First,
            second: Second,
            third: Third,
            fourth: Fourth,
            fifth: Fifth
        ) =
            TupleImpl.Quint<First, Second, Third, Fourth, Fifth>(first, second, third, fourth, fifth) as QuintTuple<First, Second, Third, Fourth, Fifth>

        fun <First, Second, Third, Fourth, Fifth, Sixth> of(
            first: First,
            second: Second,
            third: Third,
            fourth: Fourth,
            fifth: Fifth,
            sixth: Sixth
        ) = TupleImpl.Sex<First, Second, Third, Fourth, Fifth, Sixth>(first, second, third, fourth, fifth, sixth) as SexTuple<First, Second, Third, Fourth, Fifth, Sixth>

        /**
         * Kotlin prefers the fixed-arity overloads, so this vararg overload runs only for zero
         * arguments, seven or more, or a spread array.
         */
        fun of(vararg objects: Any?) = TupleImpl.Arbitrary(*objects) as Tuple
    }
}
