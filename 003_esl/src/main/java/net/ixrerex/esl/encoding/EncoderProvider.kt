/*
 * Adapts one Encoder to Provider for the registry: it reports that encoder's type and returns the
 * same instance whatever class, element or type arguments are requested.
 */
package net.ixrerex.esl.encoding

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Type

@Suppress("UNCHECKED_CAST")
internal class EncoderProvider(private val encoder: Encoder<*, *>) : Provider<Any, Any> {
    override val type: Class<Any>
        get() = encoder.type as Class<Any>

    override fun invoke(
        cls: Class<in Any>,
        element: AnnotatedElement,
        vararg typeArgs: Type
    ): Encoder<Any, Any> = encoder as Encoder<Any, Any>
}
