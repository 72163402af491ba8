/*
 * Converts sets to lists and back, applying an element encoder to each item chosen from the
 * reflected generic type arguments. SetProvider returns a cached KnownType when exactly one type
 * argument is given, and otherwise a shared MysteryType that resolves its element encoder on every
 * call. Both delegate to the encode and decode extensions at the end, which walk the collection
 * and pass each non-null item through the element encoder while keeping nulls as null. Decoding
 * builds an EnumSet for enum element classes and a LinkedHashSet otherwise. valueOf and toString
 * throw UnsupportedOperationException.
 */
package net.ixrerex.esl.encoding.providers

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type
import java.util.EnumSet
import java.util.Objects
import kotlin.math.ceil

import net.ixrerex.esl.encoding.AbstractEncoder
import net.ixrerex.esl.encoding.Encoder
import net.ixrerex.esl.encoding.Provider
import net.ixrerex.esl.encoding.builtin.AnyEncoder
import net.ixrerex.esl.reflections.extensions.classOf
import net.ixrerex.esl.reflections.extensions.extends
import net.ixrerex.esl.reflections.extensions.typeArgs

object SetProvider : Provider<Set<Any>, List<*>> {
    override val type: Class<Set<Any>>
        get() = Set::class.java as Class<Set<Any>>

    private val mystery = MysteryType()
    /**
     * Read and written only inside the lock in invoke, and entries are never removed.
     */
    private val known =  mutableMapOf<Int, KnownType<*>>()

    // Cache key built from the element type and the annotations on the element
    private fun hash(type: Type, element: AnnotatedElement): Int{
        return Objects.hash(
            type,
            element.annotations.contentHashCode()
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(cls: Class<in Set<Any>>, element: AnnotatedElement, vararg typeArgs: Type): Encoder<Set<Any>, List<*>> {
        // Any count other than one, such as zero for a raw Set, gets the shared MysteryType, which
        // holds no per-type state.
        if(typeArgs.size != 1)
            return mystery

        // The lookup and the insert run as one step under the object lock, so concurrent calls
        // with the same key get the same instance.
        synchronized(this){
            val key = hash(typeArgs[0], element)
            return (known[key]
                ?: let {
                    val answer = KnownType<Any>(typeArgs[0], element)
                    known[key] = answer
                    answer
                }) as Encoder<Set<Any>, List<*>>
        }
    }

    /**
     * The element encoder is resolved once here, e.g. for an element type of List<String> it is
     * built from class List with args [String].
     */
    private class KnownType<T: Any>(type: Type, element: AnnotatedElement): AbstractEncoder<Set<T>, List<*>>() {
        @Suppress("UNCHECKED_CAST")
        val encoder: Encoder<T, Any> = Encoder(
            type.classOf(), element, *type.typeArgs()
        ) as Encoder<T, Any>

        override fun encode(
            obj: Set<T>,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): List<*> {
            // typeOf picks the set's single type argument, or Any, and only that argument's own
            // type args are forwarded to the element encoder.
            return obj.encode(
                encoder,
                flags,
                element,
                *typeOf(*typeArgs).typeArgs()
            )
        }

        @Suppress("UNCHECKED_CAST")
        override fun decode(obj: List<*>, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type): Set<T> {
            // The class used for decoding comes from this call's typeArgs, not the constructor
            // type, and it decides between EnumSet and LinkedHashSet.
            return (obj as List<Any>).decode(
                encoder,
                flags,
                typeOf(*typeArgs).classOf(),
                element,
                *typeOf(*typeArgs).typeArgs()
            )
        }

        override fun valueOf(string: String, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type): Set<T> {
            throw UnsupportedOperationException()
        }

        override fun toString(obj: Set<T>, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type): String {
            throw UnsupportedOperationException()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private class MysteryType: AbstractEncoder<Set<Any>, List<*>>() {
        override fun encode(
            obj: Set<Any>,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): List<*> {
            // The element encoder is looked up on each call, and is AnyEncoder unless exactly one
            // type argument is passed.
            return obj.encode(
                encoder(*typeArgs),
                flags,
                element,
                *typeOf(*typeArgs).typeArgs()
            )
        }

        override fun decode(
            obj: List<*>,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type,
        ): Set<Any> {
            return (obj as List<Any>).decode(
                encoder(*typeArgs),
                flags,
                typeOf(*typeArgs).classOf(),
                element,
                *typeOf(*typeArgs).typeArgs()
            )
        }

        override fun valueOf(
            string: String,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): Set<Any> {
            throw UnsupportedOperationException()
        }

        override fun toString(
            obj: Set<Any>,
            flags: Set<*>,
            type: Class<*>,
            element: AnnotatedElement,
            vararg typeArgs: Type
        ): String {
            throw UnsupportedOperationException()
        }
    }
}

/**
 * Zero and two or more arguments both resolve to Any.
 */
internal fun typeOf(vararg typeArgs: Type): Type = if(typeArgs.size != 1) Any::class.java else typeArgs[0]
/**
 * Unlike KnownType, the encoder here is built from the class alone, without the annotated element
 * or nested type args.
 */
@Suppress("UNCHECKED_CAST")
internal fun encoder(vararg typeArgs: Type): Encoder<Any, Any> =
    if(typeArgs.size != 1)
        (AnyEncoder as Encoder<Any, Any>)
    else
        Encoder(
            typeArgs[0].classOf()
        ) as Encoder<Any, Any>

@Suppress("UNCHECKED_CAST")
private fun <K: Enum<K>> enumSet(cls: Class<*>): Set<K> = EnumSet.noneOf(cls as Class<K>)
@Suppress("UNCHECKED_CAST")
internal fun <T: Any> List<*>.decode(encoder: Encoder<T, Any>, flags: Set<*>, type: Class<*>, element: AnnotatedElement, vararg typeArgs: Type): Set<T>{
    // An EnumSet iterates in ordinal order rather than list order, and duplicate items collapse in
    // either set, so the result can be smaller than the input list.
    val out: MutableSet<T?> = if(type extends Enum::class) enumSet(type) as MutableSet<T?> else LinkedHashSet(capacity(size))

    // Null items are added as null, which an EnumSet rejects with NullPointerException.
    for (item in this)
        out.add(
            item?.run {
                encoder.decode(
                    this,
                    flags,
                    type,
                    element,
                    *typeArgs
                )
            }
        )

    return out as Set<T>
}

/**
 * With this factor, six items give ceil(6 / 0.75) = 8 as the initial capacity.
 */
private const val DEFAULT_LOAD_FACTOR: Double = 0.75

// Initial capacity that holds numMappings entries without rehashing
private fun capacity(numMappings: Int): Int = ceil((numMappings / DEFAULT_LOAD_FACTOR)).toInt()

@Suppress("UNCHECKED_CAST")
internal fun <T: Any> Set<*>.encode(encoder: Encoder<T, Any>, flags: Set<*>, element: AnnotatedElement, vararg typeArgs: Type): List<*>{
    // The list follows the set's iteration order and has one entry per item.
    val out = ArrayList<Any?>(size)
    for (item in this)
        out.add(
            item?.run {
                // Each item's runtime class is passed as its type, rather than a declared element
                // type.
                encoder.encode(
                    this as T,
                    flags,
                    this::class.java,
                    element,
                    *typeArgs
                )
            }
        )

    return out
}
