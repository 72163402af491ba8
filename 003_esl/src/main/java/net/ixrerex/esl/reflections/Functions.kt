/*
 * Indexes reflected functions by annotation class, exact parameter-class list and return class,
 * and keeps an insertion-ordered set of all of them. Lookups read these indexes only inside
 * Reflections.acquire. The companion extensions filter any function sequence by inspecting each
 * function's metadata, so they can be chained after a lookup to narrow it.
 */
package net.ixrerex.esl.reflections

import com.google.common.collect.SetMultimap

import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.full.extensionReceiverParameter
import kotlin.reflect.full.instanceParameter
import kotlin.reflect.jvm.javaConstructor
import kotlin.reflect.jvm.javaMethod
import kotlin.reflect.jvm.jvmErasure
import kotlin.sequences.Sequence
import kotlin.sequences.filter

import net.ixrerex.esl.collections.multimap.Multimaps
import net.ixrerex.esl.collections.multimap.hashSetValues
import net.ixrerex.esl.reflections.extensions.contains
import net.ixrerex.esl.reflections.extensions.extends
import net.ixrerex.esl.reflections.extensions.isNullable
import net.ixrerex.esl.reflections.extensions.isStatic
import net.ixrerex.esl.reflections.extensions.javaClass

class Functions internal constructor() : Sequence<KFunction<*>> {
    /**
     * Each key maps to a hash set, so a function appears at most once per annotation.
     */
    internal val annotatedWith: SetMultimap<Class<*>, KFunction<*>> = Multimaps.hashKeys().hashSetValues()

    /**
     * Keys are exact ordered lists, so a lookup matches only the same classes in the same order,
     * with no subtype matching.
     */
    internal val withSignature: SetMultimap<List<Class<*>>, KFunction<*>> = Multimaps.hashKeys().hashSetValues()

    internal val returns: SetMultimap<Class<*>, KFunction<*>> = Multimaps.hashKeys().hashSetValues()

    internal val all: MutableSet<KFunction<*>> = LinkedHashSet()

    // Each lookup waits for the reflection scan to finish before reading the indexes
    fun <U : Annotation> annotatedWith(cls: Class<U>): Sequence<KFunction<*>> =
        Reflections.acquire { annotatedWith[cls].asSequence() }

    fun <U : Annotation> annotatedWith(cls: KClass<U>): Sequence<KFunction<*>> =
        annotatedWith(cls.java)

    /**
     * asList compares element by element, so the vararg array matches a stored key that holds the
     * same classes.
     */
    fun withSignature(vararg args: Class<*>): Sequence<KFunction<*>> =
        Reflections.acquire { withSignature[args.asList()].asSequence() }

    fun withSignature(vararg args: KClass<*>): Sequence<KFunction<*>> =
        withSignature(*Array<Class<*>>(args.size) { args[it].java })

    fun <T> returns(cls: Class<T>): Sequence<KFunction<T>> =
        Reflections.acquire {
            // The cast is unchecked: the index holds KFunction<*>, and nothing checks T at run
            // time.
            @Suppress("UNCHECKED_CAST")
            (returns[cls].asSequence() as Sequence<KFunction<T>>)
        }

    fun <T : Any> returns(cls: KClass<T>): Sequence<KFunction<T>> =
        returns(cls.java)

    override fun iterator(): Iterator<KFunction<*>> =
        Reflections.acquire { all.iterator() }

    companion object {
        fun <T : KFunction<*>, U : Annotation> Sequence<T> .annotatedWith(cls: KClass<U>): Sequence<T> =
            filter { it.contains(cls) }

        fun <T : KFunction<*>, U : Annotation> Sequence<T> .annotatedWith(cls: Class<U>): Sequence<T> =
            annotatedWith(cls.kotlin)

        fun <T : KFunction<*>> Sequence<T>.withSignature(vararg args: KClass<*>): Sequence<T> =
            filter {
                // Compares the parameters other than the instance receiver with args, in order and
                // by erased class, requiring an exact match rather than a subtype. An extension
                // receiver counts as a parameter. For fun f(a: String, b: Int), args (String, Int)
                // pass. Args (String) fail at b because i is already 1. Args (String, Int, Long)
                // fail because i ends at 2.
                var i = 0

                it.parameters.asSequence()
                    .filterNot { p -> p == it.instanceParameter }
                    .forEach { p ->
                        if (i >= args.size || p.type.jvmErasure != args[i++])
                            // forEach is inline, so this returns from the filter lambda and
                            // rejects the function at the first mismatch.
                            return@filter false
                    }

                return@filter i == args.size
            }

        fun <T : KFunction<*>> Sequence<T>.withSignature(vararg args: Class<*>): Sequence<T> =
            withSignature(*args.map { it.kotlin }.toTypedArray())

        /**
         * Matches subtypes of cls, unlike the keyed lookup above, which needs the exact key.
         */
        fun <T : Any> Sequence<KFunction<*>>.returns(cls: KClass<T>): Sequence<KFunction<T>> =
            @Suppress("UNCHECKED_CAST")
            (filter { it.returnType.javaClass.extends(cls) } as Sequence<KFunction<T>>)

        fun <T> Sequence<KFunction<*>>.returns(cls: Class<T>): Sequence<KFunction<T>> =
            @Suppress("UNCHECKED_CAST")
            (filter { it.returnType.javaClass.extends(cls) } as Sequence<KFunction<T>>)

        fun <T : Any> Sequence<KFunction<T?>>.notNull(): Sequence<KFunction<T>> =
            @Suppress("UNCHECKED_CAST")
            (filterNot(KFunction<*>::isNullable) as Sequence<KFunction<T>>)

        fun <T> Sequence<KFunction<T?>>.nullable(): Sequence<KFunction<T?>> =
            filter(KFunction<*>::isNullable)

        /**
         * The javaConstructor check keeps constructors out of members and extensions.
         */
        fun <T : KFunction<*>> Sequence<T>.members(): Sequence<T> =
            filter { it.instanceParameter != null && it.javaConstructor == null }

        fun <T : KFunction<*>> Sequence<T>.extensions(): Sequence<T> =
            filter { it.extensionReceiverParameter != null && it.javaConstructor == null }

        /**
         * Functions with no Java method, such as constructors, yield null here and are dropped.
         */
        fun <T : KFunction<*>> Sequence<T>.static(): Sequence<T> =
            filter { it.javaMethod?.isStatic() ?: false }

        fun <T : KFunction<*>> Sequence<T>.constructors(): Sequence<T> =
            filter { it.javaConstructor != null }
    }
}
