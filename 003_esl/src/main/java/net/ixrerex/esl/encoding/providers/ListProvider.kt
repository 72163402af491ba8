/*
 * Supplies encoders for mutable lists that convert each non-null element with an element encoder.
 * With exactly one type argument, invoke returns a KnownType that is built once per element type
 * and annotations and then cached. Otherwise it returns one shared MysteryType that fetches an
 * element encoder on each call. Both delegate to the encode and decode extensions below and reject
 * single-string conversion.
 */
package net.ixrerex.esl.encoding.providers

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type
import java.util.Arrays
import java.util.Objects

import net.ixrerex.esl.encoding.AbstractEncoder
import net.ixrerex.esl.encoding.Encoder
import net.ixrerex.esl.encoding.Provider
import net.ixrerex.esl.reflections.extensions.classOf
import net.ixrerex.esl.reflections.extensions.typeArgs

public object ListProvider : Provider<MutableList<Any?>, MutableList<*>> {
    @Suppress("UNCHECKED_CAST")
    override val type: Class<MutableList<Any?>> = MutableList::class.java as Class<MutableList<Any?>>

    private val mystery = MysteryType()

    // Cached encoders for lists with a known element type, keyed by element type and annotations
    private val known = mutableMapOf<Int, KnownType<Any?>>()

    /**
     * Annotations are hashed in array order, so the same type with the same annotations in the
     * same order yields the same key.
     */
    private fun hash(type: Type, element: AnnotatedElement): Int =
        Objects.hash(type, Arrays.hashCode(element.annotations))

    /**
     * A raw List, or one with two or more type arguments, falls to the shared MysteryType; for
     * List<String>, typeArgs is [String] and the cached KnownType for String is used.
     */
    override fun invoke(
        cls: Class<in MutableList<Any?>>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): Encoder<MutableList<Any?>, MutableList<*>> =
        if (typeArgs.size != 1)
            mystery
        else
            synchronized(this) {
                // The lock makes the lookup and insert one step, so concurrent callers with the
                // same key share one KnownType.
                known.getOrPut(hash(typeArgs[0], element)) {
                    KnownType<Any?>(typeArgs[0], element)
                }
            }

    private class KnownType<T>(type: Type, element: AnnotatedElement) :
        AbstractEncoder<MutableList<T>, MutableList<*>>() {
        /**
         * Created once per KnownType and reused for every list it handles.
         */
        @Suppress("UNCHECKED_CAST")
        val encoder = Encoder(type.classOf(), element, *type.typeArgs()) as Encoder<T, Any>

        override fun encode(
            obj: MutableList<T>,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): MutableList<Any?> =
            typeOf(*typeArgs).let {
                // Element type arguments come from typeOf on the call's typeArgs, not from the
                // type this KnownType was built with.
                obj.encode(encoder, flags, element, *it.typeArgs())
            }

        @Suppress("UNCHECKED_CAST")
        override fun decode(
            obj: MutableList<*>,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): MutableList<T> =
            typeOf(*typeArgs).let {
                obj.decode(encoder, flags, it.classOf(), element, *it.typeArgs()) as MutableList<T>
            }

        /**
         * Lists have no single-string form here; valueOf and toString always throw.
         */
        override fun valueOf(
            string: String,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): MutableList<T> = throw UnsupportedOperationException()

        override fun toString(
            obj: MutableList<T>,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): String = throw UnsupportedOperationException()
    }

    /**
     * Keeps no element encoder; encoder(*typeArgs) is looked up anew on every encode and decode.
     */
    private class MysteryType :
        AbstractEncoder<MutableList<Any?>, MutableList<*>>() {
        override fun encode(
            obj: MutableList<Any?>,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): MutableList<Any?> =
            typeOf(*typeArgs).let {
                obj.encode(encoder(*typeArgs), flags, element, *it.typeArgs())
            }

        @Suppress("UNCHECKED_CAST")
        override fun decode(
            obj: MutableList<*>,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): MutableList<Any?> =
            typeOf(*typeArgs).let {
                obj.decode(encoder(*typeArgs) as Encoder<Any?, Any>, flags, it.classOf(), element, *it.typeArgs())
            }

        override fun valueOf(
            string: String,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): MutableList<Any?> = throw UnsupportedOperationException()


        override fun toString(
            obj: MutableList<Any?>,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): String = throw UnsupportedOperationException()
    }
}

// Null elements are kept as null instead of being passed to the encoder
internal fun <T> MutableList<*>.decode(
    encoder: Encoder<T, Any>,
    flags: Set<*>,
    type: Class<*>,
    element: AnnotatedElement,
    vararg typeArgs: Type
): MutableList<T?> =
    map {
        // Nulls bypass the encoder: for ["a", null] it runs once, giving [decoded "a", null] in a
        // new list.
        it?.run { encoder.decode(this, flags, type, element, *typeArgs) }
    }.toMutableList()

internal fun <T> MutableList<out T?>.encode(
    encoder: Encoder<T, Any>,
    flags: Set<*>,
    element: AnnotatedElement,
    vararg typeArgs: Type
): MutableList<Any?> =
    map {
        // javaClass is each element's runtime class, so for a List<Number> holding 1 and 2.5 the
        // encoder gets Integer, then Double.
        it?.run { encoder.encode(this, flags, javaClass, element, *typeArgs) }
    }.toMutableList()
