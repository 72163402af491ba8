/*
 * Holds a fixed list of values in a private copy of the constructor arguments and exposes it as a
 * read-only Tuple. Reads, iteration, equality, hashing and printing all go through that one array.
 * The size comes from the subclass: Arbitrary uses the argument count, and the nested classes fix
 * it at one to six.
 */
package net.ixrerex.esl.tuples.impl

import net.ixrerex.esl.iteration.extensions.immutable
import net.ixrerex.esl.tuples.BiTuple
import net.ixrerex.esl.tuples.MonoTuple
import net.ixrerex.esl.tuples.QuadTuple
import net.ixrerex.esl.tuples.QuintTuple
import net.ixrerex.esl.tuples.SexTuple
import net.ixrerex.esl.tuples.TriTuple
import net.ixrerex.esl.tuples.Tuple
import java.util.Arrays

public abstract class TupleImpl protected constructor(
    override val size: Int,
    vararg objects: Any?
) : Tuple {
    /**
     * Copying means later writes to an array spread into the constructor do not reach the tuple.
     */
    protected val arr = objects.copyOf()

    override fun get(index: Int): Any? = arr[index]

    /**
     * Throws ClassCastException when the element is not a type instance; a stored null comes back
     * as null.
     */
    override fun <T> get(index: Int, type: Class<T>): T? = type.cast(get(index))

    /**
     * An empty tuple and a tuple whose first element is null both give null here.
     */
    override fun first(): Any? = if (isEmpty()) null else get(0)

    override fun last(): Any? = if (isEmpty()) null else get(size - 1)

    /**
     * This builds a new set from the array on every call, so elements are matched by equals and
     * hashCode.
     */
    override fun containsAll(elements: Collection<Any?>): Boolean = arr.toSet().containsAll(elements)

    override fun contains(element: Any?): Boolean {
        for (item in this) {
            if (item == element) return true
        }
        return false
    }

    override fun iterator(): MutableIterator<Any?> = arr.iterator().immutable()

    @Suppress("UNCHECKED_CAST")
    fun toArray(): Array<Any?> = arr.copyOf(size) as Array<Any?>

    /**
     * This follows the Collection.toArray contract. A too-small array only supplies the runtime
     * element type of a new array of exactly size elements. Otherwise the elements are copied in;
     * for size 2 and a length-5 array, slot 2 is set to null and slots 3 and 4 keep their values.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> toArray(a: Array<T>): Array<T> =
        if (a.size < size) Arrays.copyOf(arr, size, a.javaClass)
        else {
            System.arraycopy(arr, 0, a, 0, size)
            if (a.size > size)
                a[size] = null as T
            a
        }

    /**
     * Two TupleImpl instances compare their arrays deeply, so nested arrays match by content. Any
     * other Tuple must have the same size and equal elements at each index.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other is TupleImpl)
            return arr contentDeepEquals other.arr
        if (other !is Tuple) return false
        if (other.size != size) return false
        repeat(size) {
            if (get(it) != other.get(it)) return false
        }
        return true
    }

    /**
     * Deep hashing matches the deep array comparison that equals uses between TupleImpl instances.
     */
    override fun hashCode(): Int = arr.contentDeepHashCode()

    override fun isEmpty(): Boolean = size == 0

    override fun toString(): String =
        toString("Tuple")

    /**
     * Appends the deep text of the array to the prefix, so Arbitrary(1, "a") prints as Tuple[1,
     * a].
     */
    protected fun toString(prefix: String): String {
        val result = arr.contentDeepToString()
        return prefix + (if (result == "null") "[null]" else result)
    }

    public class Arbitrary(vararg objects: Any?) : TupleImpl(objects.size, *objects)

    public class Mono<T>(vararg objects: Any?) : TupleImpl(1, *objects), MonoTuple<T> {
        /**
         * The cast is unchecked, so a wrong element type fails only where the caller uses the
         * result.
         */
        override fun first(): T? = @Suppress("UNCHECKED_CAST") (super<TupleImpl>.first() as T?)
    }

    public class Bi<First, Second>(vararg objects: Any?) : TupleImpl(2, *objects), BiTuple<First, Second> {
        override fun first(): First? = @Suppress("UNCHECKED_CAST") (super<TupleImpl>.first() as First?)
    }

    public class Tri<First, Second, Third>(vararg objects: Any?) : TupleImpl(3, *objects), TriTuple<First, Second, Third> {
        override fun first(): First? = @Suppress("UNCHECKED_CAST") (super<TupleImpl>.first() as First?)
    }

    public class Quad<First, Second, Third, Fourth>(vararg objects: Any?) : TupleImpl(4, *objects), QuadTuple<First, Second, Third, Fourth> {
        override fun first(): First? = @Suppress("UNCHECKED_CAST") (super<TupleImpl>.first() as First?)
    }

    public class Quint<First, Second, Third, Fourth, Fifth>(vararg objects: Any?) : TupleImpl(5, *objects), QuintTuple<First, Second, Third, Fourth, Fifth> {
        override fun first(): First? = @Suppress("UNCHECKED_CAST") (super<TupleImpl>.first() as First?)
    }

    public class Sex<First, Second, Third, Fourth, Fifth, Sixth>(vararg objects: Any?) : TupleImpl(6, *objects), SexTuple<First, Second, Third, Fourth, Fifth, Sixth> {
        override fun first(): First? = @Suppress("UNCHECKED_CAST") (super<TupleImpl>.first() as First?)
    }
}
