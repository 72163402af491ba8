package net.ixrerex.esl.encoding.providers

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type
import java.util.EnumSet
import kotlin.math.ceil

import net.ixrerex.esl.encoding.Encoder
import net.ixrerex.esl.encoding.builtin.AnyEncoder
import net.ixrerex.esl.reflections.extensions.classOf
import net.ixrerex.esl.reflections.extensions.extends

/**
 * Exactly one type argument is taken as the element type; zero or several fall back to Any.
 */
internal fun typeOf(vararg typeArgs: Type): Type = if(typeArgs.size != 1) Any::class.java else typeArgs[0]
/**
 * Only the element class is used here; annotations and nested type arguments do not reach this
 * encoder.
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
    // Enum elements decode into an EnumSet, which iterates in ordinal order; others use a
    // LinkedHashSet that keeps list order. Duplicates collapse, so the set can be smaller than the
    // list.
    val out: MutableSet<T?> = if(type extends Enum::class) enumSet(type) as MutableSet<T?> else LinkedHashSet(capacity(size))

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

private const val DEFAULT_LOAD_FACTOR: Double = 0.75

// Initial capacity that holds numMappings entries without rehashing
private fun capacity(numMappings: Int): Int = ceil((numMappings / DEFAULT_LOAD_FACTOR)).toInt()

@Suppress("UNCHECKED_CAST")
internal fun <T: Any> Set<*>.encode(encoder: Encoder<T, Any>, flags: Set<*>, element: AnnotatedElement, vararg typeArgs: Type): List<*>{
    val out = ArrayList<Any?>(size)
    for (item in this)
        out.add(
            item?.run {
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
