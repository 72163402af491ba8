package net.ixrerex.esl.encoding.providers

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

import net.ixrerex.esl.encoding.Encoder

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
