/*
 * Provides concrete mutable groups on top of TupleImpl's storage. set overwrites one slot in place
 * and returns what the slot held, so setters such as TriGroup.setThird and SexGroup.setSixth land
 * here. The nested classes fix the slot count from one to six, except Arbitrary, which takes it
 * from the argument count. Each typed subclass passes its size and objects to TupleImpl and mixes
 * in the matching group interface.
 */
package net.ixrerex.esl.tuples.impl

import net.ixrerex.esl.tuples.groups.BiGroup
import net.ixrerex.esl.tuples.groups.Group
import net.ixrerex.esl.tuples.groups.MonoGroup
import net.ixrerex.esl.tuples.groups.QuadGroup
import net.ixrerex.esl.tuples.groups.QuintGroup
import net.ixrerex.esl.tuples.groups.SexGroup
import net.ixrerex.esl.tuples.groups.TriGroup

abstract class GroupImpl protected constructor(
    size: @size Int,
    vararg objects: Any
) : TupleImpl(size, *objects),
    Group {
    /**
     * Returns the previous value of slot index; value may be null.
     */
    override fun set(index: @idx Int, value: Any?): Any? {
        // The old value is read before writing so the replaced value, possibly null, can be
        // returned; e.g. set(1, "b") on slots [a, x] leaves [a, b] and returns x.
        val old = arr[index]
        (arr as Array<Any?>)[index] = value
        return old
    }

    override fun toString(): String =
        toString("Group")

    /**
     * Size equals the number of objects given, so three arguments make a three-slot group.
     */
    class Arbitrary(vararg objects: Any) : GroupImpl(objects.size, *objects) {
        override fun first(): Any? =
            get(0)
    }

    class Mono<T>(vararg objects: Any) : GroupImpl(1, *objects), MonoGroup<T> {
        /**
         * Narrows GroupImpl's first() to T with an unchecked cast, so a wrongly typed slot fails
         * only where the caller uses the value.
         */
        override fun first(): T? =
            super<GroupImpl>.first() as T?
    }

    class Bi<First, Second>(vararg objects: Any) : GroupImpl(2, *objects), BiGroup<First, Second> {
        override fun first(): First? =
            super<GroupImpl>.first() as First?
    }

    class Tri<First, Second, Third>(vararg objects: Any) : GroupImpl(3, *objects), TriGroup<First, Second, Third> {
        override fun first(): First? =
            super<GroupImpl>.first() as First?
    }

    class Quad<First, Second, Third, Fourth>(vararg objects: Any) : GroupImpl(4, *objects),
        QuadGroup<First, Second, Third, Fourth> {
        override fun first(): First? =
            super<GroupImpl>.first() as First?
    }

    class Quint<First, Second, Third, Fourth, Fifth>(vararg objects: Any) : GroupImpl(5, *objects),
        QuintGroup<First, Second, Third, Fourth, Fifth> {
        override fun first(): First? =
            super<GroupImpl>.first() as First?
    }

    class Sex<First, Second, Third, Fourth, Fifth, Sixth>(vararg objects: Any) :
        GroupImpl(6, *objects), SexGroup<First, Second, Third, Fourth, Fifth, Sixth> {
        override fun first(): First? =
            super<GroupImpl>.first() as First?
    }
}
