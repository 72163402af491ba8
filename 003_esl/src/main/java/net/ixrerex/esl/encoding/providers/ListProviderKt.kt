package net.ixrerex.esl.encoding.providers

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

import net.ixrerex.esl.encoding.Encoder
import net.ixrerex.esl.encoding.builtin.AnyEncoder
import net.ixrerex.esl.reflections.extensions.classOf

/**
 * Element type of a list: the single type argument, or Any when there are zero or several.
 */
internal fun typeOf(vararg typeArgs: Type): Type =
    if (typeArgs.size != 1)
        Any::class.java
    else
        typeArgs[0]

/**
 * Same rule as typeOf. Without exactly one argument, every element goes through AnyEncoder.
 */
@Suppress("UNCHECKED_CAST")
internal fun encoder(vararg typeArgs: Type): Encoder<Any, Any> =
    if (typeArgs.size != 1)
        AnyEncoder as Encoder<Any, Any>
    else
        Encoder(classOf(typeArgs[0])) as Encoder<Any, Any>

// Null elements are kept as null instead of being passed to the encoder
internal fun <T> MutableList<*>.decode(
    encoder: Encoder<T, Any>,
    flags: Set<*>,
    type: Class<*>,
    element: AnnotatedElement,
    vararg typeArgs: Type
): MutableList<T?> =
    map {
        it?.run { encoder.decode(this, flags, type, element, *typeArgs) }
    }.toMutableList()

internal fun <T> MutableList<out T?>.encode(
    encoder: Encoder<T, Any>,
    flags: Set<*>,
    element: AnnotatedElement,
    vararg typeArgs: Type
): MutableList<Any?> =
    map {
        // javaClass is each element's runtime class, not the declared element type, so subclasses
        // encode as themselves.
        it?.run { encoder.encode(this, flags, javaClass, element, *typeArgs) }
    }.toMutableList()
