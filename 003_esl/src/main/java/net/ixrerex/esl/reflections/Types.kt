/*
 * Indexes a set of Kotlin classes three ways: all of them, by annotation and by supertype. It
 * hands them out as lazy sequences whose lookups run inside Reflections.acquire. The maps are
 * filled only from within this module, since the constructor and all three fields are internal.
 */
package net.ixrerex.esl.reflections

import com.google.common.collect.SetMultimap
import kotlin.reflect.KClass
import net.ixrerex.esl.collections.multimap.Multimaps
import net.ixrerex.esl.collections.multimap.hashSetValues
import net.ixrerex.esl.reflections.extensions.isObject

class Types internal constructor() : Sequence<KClass<*>> {
    /**
     * A LinkedHashSet, so iterating a Types yields the classes in the order they were added, each
     * once.
     */
    internal val all: MutableSet<KClass<*>> = LinkedHashSet()

    internal val annotatedWith: SetMultimap<Class<*>, KClass<*>> = Multimaps.hashKeys().hashSetValues()

    /**
     * Keyed by every supertype, so a class is listed under itself, its supertypes and Any.
     */
    internal val subtypes: SetMultimap<Class<*>, KClass<*>> = Multimaps.hashKeys().hashSetValues()

    fun <U : Annotation> annotatedWith(cls: KClass<U>): Sequence<KClass<*>> =
        Reflections.acquire { annotatedWith[cls.java].asSequence() }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> subtypesOf(cls: KClass<T>): Sequence<KClass<out T>> =
        Reflections.acquire { subtypes[cls.java].asSequence() as Sequence<KClass<out T>> }

    override fun iterator(): Iterator<KClass<*>> =
        Reflections.acquire { all.iterator() }

    companion object {
        /**
         * Keeps the object declarations.
         */
        fun <T : Any> Sequence<KClass<out T>>.objects(): Sequence<KClass<out T>> =
            filter { it.isObject }
    }
}
