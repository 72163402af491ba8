/*
 * Declares a factory that builds an Encoder for a requested class, optionally shaped by an
 * annotated element and by generic type arguments.
 */
package net.ixrerex.esl.encoding

import net.ixrerex.esl.reflections.Annotations
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

interface Provider<T : Any, OUT : Any> {
    val type: Class<T>

    operator fun invoke(
        cls: Class<in T>,
        element: AnnotatedElement = Annotations.empty(),
        vararg typeArgs: Type
    ): Encoder<T, OUT>
}
