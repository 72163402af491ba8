/*
 * Keeps Kotlin properties in two set multimaps, one keyed by annotation class and one by type
 * class, and exposes them as a sequence with keyed lookups. The lookups and iteration run inside
 * Reflections.acquire. The companion extensions filter any property sequence by annotation, type,
 * nullability or receiver kind without using the maps.
 */
package net.ixrerex.esl.reflections

import com.google.common.collect.SetMultimap
import net.ixrerex.esl.collections.multimap.Multimaps
import net.ixrerex.esl.collections.multimap.hashSetValues
import net.ixrerex.esl.reflections.extensions.contains
import net.ixrerex.esl.reflections.extensions.extends
import net.ixrerex.esl.reflections.extensions.javaClass
import net.ixrerex.esl.reflections.extensions.isNullable
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.full.extensionReceiverParameter
import kotlin.reflect.full.instanceParameter

class Properties : Sequence<KProperty<*>> {
    internal val annotatedWith: SetMultimap<Class<*>, KProperty<*>> = Multimaps.hashKeys().hashSetValues()
    internal val typeOf: SetMultimap<Class<*>, KProperty<*>> = Multimaps.hashKeys().hashSetValues()

    /**
     * A live view of the typeOf set under the Any key, so it shows whatever is stored under that
     * key.
     */
    internal val all: MutableSet<KProperty<*>> = typeOf[Any::class.java]

    /**
     * A class with no entries gives an empty sequence, since the multimap returns an empty set for
     * absent keys.
     */
    fun <T : Annotation> annotatedWith(cls: Class<T>) =
        Reflections.acquire {
            annotatedWith[cls]
                .asSequence()
        }

    fun <T : Annotation> annotatedWith(cls: KClass<T>) =
        annotatedWith(cls.java)

    fun <T> typeOf(cls: Class<T>) =
        Reflections.acquire {
            // Unchecked cast: the element type is not checked here, so it trusts what was stored
            // under the key.
            typeOf[cls]
                .asSequence() as Sequence<KProperty<T>>
        }

    fun <T : Any> typeOf(cls: KClass<T>) =
        typeOf(cls.java)

    override fun iterator(): Iterator<KProperty<*>> =
        Reflections.acquire {
            all.iterator()
        }

    companion object {
        /**
         * Checks each property's annotations one by one rather than using the annotatedWith map.
         */
        fun <T : KProperty<*>, U : Annotation> Sequence<T>.annotatedWith(cls: KClass<U>) =
            filter { it.contains(cls) }

        fun <T : KProperty<*>, U : Annotation> Sequence<T>.annotatedWith(cls: Class<U>) =
            annotatedWith(cls.kotlin)

        fun <T : Any> Sequence<KProperty<*>>.typeOf(cls: KClass<T>) =
            filter { it.returnType.javaClass extends cls } as Sequence<KProperty<T>>

        fun <T : Any> Sequence<KProperty<*>>.typeOf(cls: Class<T>) =
            typeOf(cls.kotlin)

        fun <T> Sequence<KProperty<out T>>.notNull() =
            filter { !it.isNullable }

        fun <T> Sequence<KProperty<out T>>.nullable() =
            filter { it.isNullable }

        /**
         * A member extension property has both an instance and an extension receiver, so it passes
         * members and extensions but not static.
         */
        fun <T : KProperty<*>> Sequence<T>.members() =
            filter {
                it.instanceParameter != null
            }

        fun <T : KProperty<*>> Sequence<T>.extensions() =
            filter {
                it.extensionReceiverParameter != null
            }

        fun <T : KProperty<*>> Sequence<T>.static() =
            filter {
                it.instanceParameter == null && it.extensionReceiverParameter == null
            }
    }
}
